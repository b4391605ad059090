/*
 * Launches the settings screen through MainActivity under Robolectric and checks that it shows its
 * views, shows and stores the bible version in the "BIBLE" preferences, opens the store page of
 * the paid edition and, on an uncaught exception, mails a report and ends the process. launch
 * writes first_bible_code before building the activity, so the screen reads the value under test.
 * The crash test swaps in a security manager that turns System.exit into an exception, and
 * tearDown removes it and puts back the default handler that the activity replaced.
 */
package com.jalbeza.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** Start, bible version, paid edition and crash report, through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read when JUnit creates the test instance, before a launch installs BaseActivity's handler.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BIBLE", Context.MODE_PRIVATE);
    }

    private static MainActivity launch(String storedCode) {
        // Storing null removes the key, so launch(null) shows the screen with no stored version.
        prefs().edit().putString("first_bible_code", storedCode).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsSettingScreen() {
        MainActivity activity = launch(null);
        assertNotNull(activity.findViewById(R.id.spanishBibleVersionGroup));
        assertNotNull(activity.findViewById(R.id.btn_paid_version));
    }

    @Test
    public void showsStoredVersionAndStoresNewPick() {
        RadioGroup group = launch(null).findViewById(R.id.spanishBibleVersionGroup);
        // With no stored code, RVR1960 is checked.
        assertEquals(R.id.spanish_bible_rvr1960, group.getCheckedRadioButtonId());
        group = launch("RVR09").findViewById(R.id.spanishBibleVersionGroup);
        assertEquals(R.id.spanish_bible_rvr09, group.getCheckedRadioButtonId());
        // An unknown code checks the NVI button but leaves the stored value untouched.
        group = launch("KJV").findViewById(R.id.spanishBibleVersionGroup);
        assertEquals(R.id.spanish_bible_nvi, group.getCheckedRadioButtonId());
        assertEquals("KJV", prefs().getString("first_bible_code", null));

        group.findViewById(R.id.spanish_bible_rvr1960).performClick();
        assertEquals("RVR1960", prefs().getString("first_bible_code", null));
    }

    @Test
    public void paidButtonOpensStorePage() {
        MainActivity activity = launch(null);
        activity.findViewById(R.id.btn_paid_version).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The application id with ".paid" added, as Util.goPaidVersion builds it.
        assertEquals("market://details?id=com.jalbeza.biblespanish.paid", intent.getDataString());
    }

    @Test
    public void uncaughtExceptionMailsReportAndEndsProcess() {
        // The report lists both stored codes, as "first:RVR09,second:KJV" shows.
        prefs().edit().putString("second_bible_code", "KJV").commit();
        MainActivity activity = launch("RVR09");
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler BaseActivity installed mails the report, then calls exit with status 0,
            // which checkExit turns into this exception so the test run goes on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("crashed", new ArithmeticException("the cause")));
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("first:RVR09,second:KJV"));
        assertTrue(text, text.contains("IllegalStateException: crashed"));
        assertTrue(text, text.contains("ArithmeticException: the cause"));
        assertTrue(text, text.contains("APP_VERSION_NAME=2.2"));
        assertTrue(activity.isFinishing());
        // The handler also kills its own process, which Robolectric records rather than carries
        // out.
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
