/*
 * Runs text-to-speech playback of bible verses as an Android service, driven by intents whose
 * action is speak, stop, close or init. All state is static and shared: one TextToSpeech engine,
 * the current bible code, a flag saying whether playback is active, and a verse held while a newly
 * created engine is still initialising. A speak request creates the engine when none exists and
 * holds the verse. The engine's init listener then sets up completion callbacks and the locale and
 * speaks the held verse. After that, each finished utterance makes onSpeakVerseFinished fetch and
 * speak the next verse until stop or close clears the flag.
 */
package com.jalbeza.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalbeza.bible.VerseManager;
import com.jalbeza.util.Util;

import java.util.HashMap;
import java.util.Locale;

public class SpeakPlayService extends Service {
    /**
     * Set by speak and cleared by stop and close; both the completion callback and the deferred
     * first verse check it, so clearing it ends the chain of verses.
     */
    public static boolean isSpeaking = false;
    /**
     * One engine shared by every caller through the static methods; null until the first speak or
     * init, and again after close.
     */
    static TextToSpeech textToSpeech = null;
    /**
     * Key into AudioLink.bibleMap for the locale and passed to VerseManager for the next verse;
     * onStartCommand overwrites it from every intent with an action, so such an intent without the
     * extra sets it to null.
     */
    public static String bibleCode = null;
    /**
     * Non-null only from the moment speak creates the engine until onInit runs; while it is set,
     * speak stores each verse here instead of speaking it.
     */
    static String pendingVerse = null;
    /**
     * Utterance id belonging to the held verse, used when onInit finally speaks it.
     */
    static String pendingUtteranceId = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            bibleCode = intent.getStringExtra("bibleCode");
            switch (action) {
                case "speak":
                    // Passing true makes speak create the engine or realign its locale, and
                    // reapply speed and pitch, before speaking.
                    speak(this, intent.getStringExtra("verse"), intent.getStringExtra("utteranceId"), true);
                    break;
                case "stop":
                    stop();
                    break;
                case "close":
                    close();
                    break;
                case "init":
                    // Creates the engine if needed and applies the stored speed and pitch without
                    // speaking anything.
                    setSpeedAndPitch(this);
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Has no effect while the engine does not exist or when locale is null.
     */
    public synchronized void setLocale(Locale locale) {
        if (textToSpeech != null && locale != null) {
            textToSpeech.setLanguage(locale);
        }
    }

    /**
     * Builds a new engine only when none exists or it reports no default engine; setup finishes
     * later in the listener, so the engine cannot speak as soon as this returns.
     */
    public synchronized static void initTTS(final Context context) {
        if (textToSpeech == null || textToSpeech.getDefaultEngine() == null) {
            final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The held verse is taken and cleared first, so the final speak call reaches
                    // the engine instead of being held again.
                    String verse = pendingVerse;
                    pendingVerse = null;
                    if (status == TextToSpeech.SUCCESS) {
                        Log.e("jalbeza", "enter onInit success ......");
                        // API 15 and later use the progress listener and older versions the
                        // completed listener; both pass each finished utterance to
                        // onSpeakVerseFinished, which continues the verse chain.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {

                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    onSpeakVerseFinished(context, utteranceId);
                                }

                                @Override
                                public void onError(String utteranceId) {

                                }
                            });
                        } else {
                            textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    SpeakPlayService.onSpeakVerseFinished(context, utteranceId);
                                }
                            });
                        }

                        // The locale comes from the current bible's entry: "es-ES" gives language
                        // es and country ES, "es" gives the language only, and any parts after the
                        // second are ignored. With no entry locale, the build config LOCALE is
                        // parsed the same way, falling back to English.
                        String bibleLocale = AudioLink.bibleMap.get(bibleCode).getLocale();
                        Locale locale = null;
                        String[] temp;
                        if (bibleLocale != null && bibleLocale.length() != 0) {
                            temp = bibleLocale.split("-");
                            if (temp.length < 2) locale = new Locale(bibleLocale);
                            else locale = new Locale(temp[0], temp[1]);
                        } else {
                            Object LOCALE = Util.getBuildConfigValue("LOCALE");
                            if (LOCALE == null) locale = Locale.ENGLISH;
                            else {
                                String localeStr = LOCALE.toString();
                                temp = localeStr.split("-");
                                if (temp.length < 2) locale = new Locale(localeStr);
                                else locale = new Locale(temp[0], temp[1]);
                            }
                        }
                        int result = textToSpeech.setLanguage(locale);
                        // Any result other than the three available codes is reported as an
                        // onAudioError broadcast on action com.jalbeza.audio, but the held verse
                        // is still passed to speak afterwards.
                        if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                                && result != TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                            Log.e("jalbeza", "enter TextToSpeech onInit fail......");
                            Intent intent = new Intent();
                            intent.setAction("com.jalbeza.audio");
                            intent.putExtra("status", "onAudioError");
                            intent.putExtra("errorMessage", "TextToSpeech not available!");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        // The verse that created the engine, unless stop or close came first.
                        if (verse != null && isSpeaking) speak(context, verse, pendingUtteranceId, false);
                    } else {
                        // The engine failed to initialise: the held verse is dropped and the
                        // broadcast asks the user to install a speech engine.
                        Intent intent = new Intent();
                        intent.setAction("com.jalbeza.audio");
                        intent.putExtra("status", "onAudioError");
                        intent.putExtra("errorMessage",
                                "TextToSpeech not available! Please install Text To Speech engine.");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            };
            // The constructor returns before binding finishes; the listener above runs later.
            textToSpeech = new TextToSpeech(context, listener);
        }
    }

    /**
     * Maps stored 0 to 100 slider values to rates where 50 means normal. Speed 25 gives 25 / 50 =
     * 0.5, 75 gives (75 - 25) / 25 = 2.0 and 100 gives 3.0. Pitch is value / 50, so 100 gives 2.0.
     * A value of 0, exactly 50 for speed, or out of range leaves the rate at 1.0.
     */
    public synchronized static void setSpeedAndPitch(final Context context) {
        // Makes sure an engine object exists; the setters below are called on it even if its
        // onInit has not run yet.
        if (textToSpeech == null || textToSpeech.getDefaultEngine() == null) {
            initTTS(context);
        }
        SharedPreferences prefs = context.getSharedPreferences("BIBLE", Context.MODE_PRIVATE);
        int speed = prefs.getInt("tts_speed", 0);
        float speechRate = 1.0f;
        if (speed > 0 && speed < 50) {
            speechRate = speed * 1.0f / 50;
        } else if (speed > 50 && speed <= 100) {
            speechRate = (speed - 25.0f) / 25;
        }
        int pitch = prefs.getInt("tts_pitch", 0);
        float pitchRate = 1.0f;
        if (pitch > 0 && pitch <= 100) {
            pitchRate = pitch * 1.0f / 50;
        }
        textToSpeech.setPitch(pitchRate);
        textToSpeech.setSpeechRate(speechRate);

    }

    /**
     * Called from the engine's completion callback: fetches the next verse from VerseManager and
     * speaks it with the same utterance id. Each completion thus triggers the next verse until
     * isSpeaking is cleared or no verse remains.
     */
    synchronized static void onSpeakVerseFinished(final Context context, String utteranceId) {
        Log.e("jalbeza", "enter onSpeakVerseFinished ......");
        if (!isSpeaking) return;
        String verse = VerseManager.getCurrentSpeakVerse(context, bibleCode);
        Log.e("jalbeza", "next verse:" + verse);
        if (verse == null) {
            return;
        }
        speak(context, verse, utteranceId, false);
    }


    /**
     * settings is true for requests from onStartCommand and false for chained and deferred calls,
     * which skip engine creation, the locale check and rate setup.
     */
    public static void speak(Context context, String verse, String utteranceId, boolean settings) {
        if (settings) {
            if (textToSpeech == null) {
                // A new engine drops what it is asked to speak before it is bound, so the verse
                // is held below until onInit speaks it.
                pendingVerse = verse;
                initTTS(context);
            } else {// check for locale
                // An existing engine is switched only when language or country differ, compared
                // case-insensitively; nothing changes when the bible has no locale or the engine
                // reports none.
                Locale currentLocale = textToSpeech.getLanguage();
                String bibleLocale = AudioLink.bibleMap.get(bibleCode).getLocale();
                if (bibleLocale != null) {
                    if (currentLocale != null) {
                        Locale locale = null;
                        String[] temp = bibleLocale.split("-");
                        if (temp.length < 2) locale = new Locale(bibleLocale);
                        else locale = new Locale(temp[0], temp[1]);
                        if (!locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())
                                || !locale.getCountry().equalsIgnoreCase(currentLocale.getCountry()))
                            textToSpeech.setLanguage(locale);
                    }
                }
            }
            setSpeedAndPitch(context);
        }
        // Set even when the verse is only held, so a stop before onInit keeps it from being
        // spoken.
        isSpeaking = true;
        if (pendingVerse != null) {
            // The engine is not bound yet; a later verse replaces the held one, as QUEUE_FLUSH does.
            pendingVerse = verse;
            pendingUtteranceId = utteranceId;
            return;
        }
        // QUEUE_FLUSH drops anything queued or playing, so each verse replaces the previous one;
        // API 21 and later pass the id through the Bundle overload, older versions through the
        // HashMap one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle params = null;
            if (utteranceId != null) {
                params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            }
            textToSpeech.speak(verse, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
        } else {
            HashMap<String, String> params = null;
            if (utteranceId != null) {
                params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            }
            textToSpeech.speak(verse, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Ends the chain and silences the engine but keeps it for the next speak.
     */
    public synchronized static void stop() {
        isSpeaking = false;
        if (textToSpeech != null) textToSpeech.stop();
    }

    /**
     * Also releases the engine and nulls it, so the next speak or init builds a fresh one and goes
     * through the holding path again.
     */
    public synchronized static void close() {
        isSpeaking = false;
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

}
