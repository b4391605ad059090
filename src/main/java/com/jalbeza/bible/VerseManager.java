package com.jalbeza.bible;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Hands out the verses that are read aloud. A bible's text is the UTF-8 file "bibleCode.txt", one
 * verse a line, in the app's storage folder BuildConfig.LOCAL_STORAGE_PATH.
 */
public class VerseManager {

    /**
     * Moves the stored verse "speak_verse" (a 0-based line, 0 when unset) on by one and returns
     * that line, or null when there is no file or no such line; then the stored value stays.
     */
    public static String getCurrentSpeakVerse(Context context, String bibleCode) {
        SharedPreferences prefs = context.getSharedPreferences("BIBLE", Context.MODE_PRIVATE);
        int next = prefs.getInt("speak_verse", 0) + 1;
        File file = new File(context.getExternalFilesDir(BuildConfig.LOCAL_STORAGE_PATH),
                bibleCode + ".txt");
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String verse = reader.readLine();
            for (int i = 0; i < next && verse != null; i++) verse = reader.readLine();
            if (verse == null) return null;
            prefs.edit().putInt("speak_verse", next).commit();
            return verse;
        } catch (IOException e) {
            return null;
        }
    }
}
