/*
 * Runs the read-aloud service under Robolectric and checks, through the fake engine's records,
 * which verses it speaks, when the engine stops or shuts down, what rate, pitch and language it
 * gets and which errors it broadcasts. Each start call makes a new service instance, but the
 * engine, speaking flag and bible code live in static fields of the service, so a row of start
 * calls acts like commands to one running service. Robolectric never binds the engine on its own:
 * a test must fire its init listener through initedEngine before anything is spoken. tearDown
 * clears that shared state between tests.
 */
package com.jalbeza.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The read-aloud service started with commands as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class SpeakPlayServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static service state outlives every service instance, so without this a later test would
        // find the previous test's engine already bound.
        SpeakPlayService.textToSpeech = null;
        SpeakPlayService.isSpeaking = false;
        SpeakPlayService.bibleCode = null;
        // Only setsLanguageOfTheBible adds this entry, and bibleMap is static too.
        AudioLink.bibleMap.remove("EMPTY");
        // Forgets the last engine instance and the languages marked available.
        ShadowTextToSpeech.reset();
    }

    /**
     * The intent always carries "verse 0" and utteranceId "id", which finishUtterance reports back
     * as done.
     */
    private ServiceController<SpeakPlayService> start(String action, String bibleCode) {
        Intent intent = new Intent(context, SpeakPlayService.class).setAction(action)
                .putExtra("verse", "verse 0").putExtra("utteranceId", "id")
                .putExtra("bibleCode", bibleCode);
        return Robolectric.buildService(SpeakPlayService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Acts on the latest engine only, so call it after the start that made the engine being
     * tested.
     */
    private static TextToSpeech initedEngine(int status) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        return tts;
    }

    private static void finishUtterance(TextToSpeech tts) {
        shadowOf(tts).getUtteranceProgressListener().onDone("id");
    }

    @Test
    public void speaksVersesUntilTheBibleEnds() throws IOException {
        // VerseManager reads the bible file "RVR1960.txt" from the app's storage folder; this test
        // expects that folder to be "bibleSpanish".
        File file = new File(context.getExternalFilesDir("bibleSpanish"), "RVR1960.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("verse 0\nverse 1\nverse 2\n");
        }
        start("speak", "RVR1960");
        // A real engine drops what it is asked to speak before it is bound.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
        TextToSpeech tts = initedEngine(TextToSpeech.SUCCESS);
        finishUtterance(tts);
        finishUtterance(tts);
        finishUtterance(tts);
        assertEquals(Arrays.asList("verse 0", "verse 1", "verse 2"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void speakBeforeTheEngineBindsReplacesTheHeldVerse() {
        start("speak", "RVR1960");
        start("close", "RVR1960");
        start("init", "RVR1960");
        // The engine made by "init" is not yet bound; the expected list shows the verse held for
        // it is replaced by this one rather than added after it.
        SpeakPlayService.speak(context, "verse 1", "id", true);
        TextToSpeech tts = initedEngine(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("verse 1"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void stopEndsTheChain() {
        start("speak", "RVR1960");
        TextToSpeech tts = initedEngine(TextToSpeech.SUCCESS);
        start("stop", "RVR1960");
        // After stop, the finished utterance must not lead to another verse.
        finishUtterance(tts);
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(Arrays.asList("verse 0"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void closeAndDestroyShutTheEngineDown() {
        start("speak", "RVR1960");
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        start("close", "RVR1960");
        assertTrue(shadowOf(first).isShutdown());

        // The engine was shut down by close, so this speak has to make a second engine and speak
        // the intent's verse once it binds.
        ServiceController<SpeakPlayService> service = start("speak", "RVR1960");
        TextToSpeech second = initedEngine(TextToSpeech.SUCCESS);
        assertNotSame(first, second);
        assertEquals("verse 0", shadowOf(second).getLastSpokenText());
        service.destroy();
        assertTrue(shadowOf(second).isShutdown());
    }

    @Test
    public void initMapsStoredSpeedAndPitch() {
        // Each row is stored speed, stored pitch, expected rate, expected pitch. The platform
        // engine keeps rate and pitch in mParams as hundredths, so 25 and 100 must give 0.5 and
        // 2.0, and 75 and 0 must give 2.0 and 1.0.
        int[][] cases = {{25, 100, 50, 200}, {75, 0, 200, 100}};
        for (int[] c : cases) {
            context.getSharedPreferences("BIBLE", Context.MODE_PRIVATE).edit()
                    .putInt("tts_speed", c[0]).putInt("tts_pitch", c[1]).commit();
            start("init", "RVR1960");
            Bundle params = ReflectionHelpers.getField(SpeakPlayService.textToSpeech, "mParams");
            assertEquals(c[2], params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
            assertEquals(c[3], params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        }
    }

    @Test
    public void setsLanguageOfTheBible() {
        // With no language marked available, the engine cannot take one, and an error is reported
        // as in reportsAudioErrors.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        List<Intent> errors = listenForErrors();
        start("speak", "RVR1960");
        TextToSpeech tts = initedEngine(TextToSpeech.SUCCESS);
        assertEquals(new Locale("es", "ES"), shadowOf(tts).getCurrentLanguage());

        // An empty locale leaves the language to the service, which here must settle on English
        // without any error.
        AudioLink.bibleMap.put("EMPTY", new AudioLink(""));
        // Closing first makes the next speak create a new engine that looks up the new bible code.
        start("close", "EMPTY");
        start("speak", "EMPTY");
        tts = initedEngine(TextToSpeech.SUCCESS);
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
        // LocalBroadcastManager posts its deliveries to the main looper, so the list stays empty
        // until it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errors.isEmpty());
    }

    @Test
    public void reportsAudioErrors() {
        List<Intent> errors = listenForErrors();
        start("speak", "RVR1960");
        initedEngine(TextToSpeech.SUCCESS);
        // Both statuses go to the same engine: success with no language available gives the first
        // message, ERROR the longer second one.
        initedEngine(TextToSpeech.ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, errors.size());
        assertEquals("onAudioError", errors.get(0).getStringExtra("status"));
        assertEquals("TextToSpeech not available!", errors.get(0).getStringExtra("errorMessage"));
        assertEquals("TextToSpeech not available! Please install Text To Speech engine.",
                errors.get(1).getStringExtra("errorMessage"));
    }

    private List<Intent> listenForErrors() {
        final List<Intent> received = new ArrayList<>();
        // Collects every broadcast with the service's action, in the order it is delivered.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.jalbeza.audio"));
        return received;
    }
}
