package com.jalbeza.bible;

import android.os.Bundle;

import com.jalbeza.setting.SettingFragment;

/**
 * The launcher activity: shows the settings screen, with BaseActivity's crash handler installed.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
