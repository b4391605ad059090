/*
 * Shows a settings screen where the user picks one of three Spanish Bible versions, saved as a
 * code under key first_bible_code in the private BIBLE preferences. On creation the stored code
 * pre-checks a radio button, and a listener on the radio group then writes each new choice back. A
 * separate button passes the hosting activity to Util.goPaidVersion.
 */
package com.jalbeza.setting;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalbeza.bible.R;
import com.jalbeza.util.Util;

public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer,
                                                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bible_setting, rootContainer,
                                                                                false);
        // This must run after inflation, because it looks up the radio buttons and group inside
        // the inflated view.
        initBibleVersion(getActivity(), view);

        Button paidBtn = view.findViewById(R.id.btn_paid_version);
        paidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.goPaidVersion(getActivity());
            }
        });

        return view;
    }

    /**
     * Reads the saved code (RVR1960 if none is saved), checks the matching radio button, then
     * registers the listener that persists later changes.
     */
    void initBibleVersion(final Context context, View view) {
        SharedPreferences settings = context.getSharedPreferences("BIBLE",
                                                                            Context.MODE_PRIVATE);
        String bibleCode = settings.getString("first_bible_code", "RVR1960");

        // Matching ignores case, so "rvr09" still selects RVR09. Any other stored value, such as
        // "XYZ", falls through to checking NVI.
        if (bibleCode.equalsIgnoreCase("RVR1960")) {
            RadioButton rb1 = view.findViewById(R.id.spanish_bible_rvr1960);
            rb1.setChecked(true);
        }
        else if (bibleCode.equalsIgnoreCase("RVR09")) {
            RadioButton rb2 = view.findViewById(R.id.spanish_bible_rvr09);
            rb2.setChecked(true);
        }
        else {
            RadioButton rb3 = view.findViewById(R.id.spanish_bible_nvi);
            rb3.setChecked(true);
        }


        // The listener is attached only after the initial setChecked, so pre-selecting a button
        // does not write back to preferences.
        RadioGroup group = view.findViewById(R.id.spanishBibleVersionGroup);
        group.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // The NVI default also covers an id matching none of the three buttons,
                        // such as -1 when the group is cleared.
                        String bibleCode = "NVI";
                        if (checkedId == R.id.spanish_bible_rvr1960) {
                            bibleCode = "RVR1960";
                        }
                        else if (checkedId == R.id.spanish_bible_rvr09) {
                            bibleCode = "RVR09";
                        }
                        else if (checkedId == R.id.spanish_bible_nvi) {
                            bibleCode = "NVI";
                        }


                        SharedPreferences settings = context.getSharedPreferences(
                                "BIBLE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("first_bible_code", bibleCode);
                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    }
                }
                                       );
    }
}
