package com.jalbeza.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalbeza.bible.BuildConfig;

public class Util {

    /**
     * Opens the store page of the paid edition, whose application id is the free one's followed by
     * ".paid".
     */
    public static void goPaidVersion(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID + ".paid"));
        activity.startActivity(intent);
    }

    /**
     * Returns the value of the named public static field of BuildConfig, or null when it has no
     * such field.
     */
    public static Object getBuildConfigValue(String fieldName) {
        try {
            return BuildConfig.class.getField(fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
