/*
 * Serves as a base activity that installs a process-wide handler for uncaught exceptions each time
 * one is created. On a crash, the handler reads the two stored bible codes from the BIBLE
 * preferences and builds a report from them, the exception's cause chain and device details. It
 * then opens an email composer with that report, finishes the activity and ends the process.
 */
package com.jalbeza.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //handle uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });
    }

    /**
     * Runs on the crashing thread; the report is handed to an email app through ACTION_SENDTO with
     * a mailto URI, and then the process is killed so the app does not continue in the crashed
     * state.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        SharedPreferences sharedPref = getSharedPreferences("BIBLE", Context.MODE_PRIVATE);
        String firstBibleCode = sharedPref.getString("first_bible_code", null);
        String secondBibleCode = sharedPref.getString("second_bible_code", null);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:crash-reports@mail.example"));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getPackageName() + " Crash Report");
        String reportBody = "The app crashed, but a report will be sent to developer to help fix the issue !\n\n";
        // A bible code never saved in preferences appears as the text null.
        reportBody += "first:" + firstBibleCode + ",second:" + secondBibleCode + "\n\n";
        reportBody += getStackTrace(null, e) + "\n" + getPhoneInfo() +
                "\n\nThe email will be sent to app developer. Please do not remove the above content.";

        sendIntent.putExtra(Intent.EXTRA_TEXT, reportBody);
        startActivity(sendIntent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * On API 21 and later, read access to the URIs is given through the intent flag; on older
     * versions, it is granted per URI to packageName.
     */
    private void grantPermission(Context context, Intent intent, String packageName, List<Uri> mediaUris) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        else {
            for (Uri uri : mediaUris)
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }


    /**
     * Prints each throwable in the cause chain into one string, preceded by msg when it is
     * non-empty; the crash handler passes null, so no header line is written.
     */
    private String getStackTrace(String msg, Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (msg != null && !TextUtils.isEmpty(msg)) pw.println(msg);
        while (exception != null) {
            exception.printStackTrace(pw);
            exception = exception.getCause();
        }
        String stackTrace = sw.toString();
        pw.close();
        return stackTrace;
    }

    /**
     * Builds key=value entries, each prefixed by a newline or a space, covering screen size in
     * pixels, default locale, build fields and the app version name.
     */
    public String getPhoneInfo() {
        String SCREEN_WIDTH = "\nSCREEN_WIDTH=" + this.getResources().getDisplayMetrics().widthPixels;
        String SCREEN_HEIGHT = " SCREEN_HEIGHT=" + this.getResources().getDisplayMetrics().heightPixels;
        String COUNTRY = "\nCOUNTRY=" + Locale.getDefault().getCountry();
        String LANGUAGE = " LANGUAGE=" + Locale.getDefault().getLanguage();
        String MANUFACTURER = "\nMANUFACTURER=" + Build.MANUFACTURER;
        String PRODUCT = "\nPRODUCT=" + Build.PRODUCT;
        String BRAND = "\nBRAND=" + Build.BRAND;
        String MODEL = "\nMODEL=" + Build.MODEL;
        String BOARD = "\nBOARD=" + Build.BOARD + "\nDEVICE=" + Build.DEVICE + "\nFINGERPRINT=" + Build.FINGERPRINT;
        String HARDWARE = "\nHARDWARE=" + Build.HARDWARE + "\nHOST=" + Build.HOST + "\nDISPLAY=" + Build.DISPLAY + "\nDEVICEID=" + Build.ID;
        String USER = "\nUSER=" + Build.USER + "\nSERIAL=" + Build.SERIAL + "\nSDK_INT=" + Build.VERSION.SDK_INT + "\nANDROID_VERSION=" + Build.VERSION.RELEASE;
        return SCREEN_WIDTH + SCREEN_HEIGHT + COUNTRY + LANGUAGE + MANUFACTURER + PRODUCT + BRAND + MODEL + BOARD + HARDWARE + USER + "\nAPP_VERSION_NAME=" + BuildConfig.VERSION_NAME;

    }
}
