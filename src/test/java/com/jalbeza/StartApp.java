package com.jalbeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalbeza.audio.SpeakPlayService;
import com.jalbeza.bible.MainActivity;
import com.jalbeza.bible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts the app under Robolectric, its host here (see README): not named like a test, so the
 * test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.spanishBibleVersionGroup);
        RadioButton checked = activity.findViewById(group.getCheckedRadioButtonId());
        System.out.println("Checked bible version: " + checked.getText());

        Intent speak = new Intent(RuntimeEnvironment.getApplication(), SpeakPlayService.class)
                .setAction("speak").putExtra("verse", "En el principio creó Dios los cielos y la tierra.")
                .putExtra("utteranceId", "1").putExtra("bibleCode", "RVR1960");
        Robolectric.buildService(SpeakPlayService.class, speak).create().startCommand(0, 1);
        // Robolectric's engine binds only when told to, as Android's does on its own.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        System.out.println("Spoken verse: " + engine.getLastSpokenText());
    }
}
