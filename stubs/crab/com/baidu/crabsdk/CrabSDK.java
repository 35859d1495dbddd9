// Stand-in for the maker's Crab crash-reporting SDK: records uncaught crashes to a local file; there is no report server.
package com.baidu.crabsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class CrabSDK {
    private static final String TAG = "CrabSDK";
    private static String appKey;
    private static File reportFile;
    private static boolean debugMode;
    private static boolean sendPrivacyInformation = true;
    private static String currentActivity = "";

    /**
     * Installs the crash handler once; each uncaught exception is appended to files/crab/crash.log
     * and then handed to the handler that was there before.
     */
    public static synchronized void init(Application application, String key) {
        if (reportFile != null) {
            return;
        }
        appKey = key;
        reportFile = new File(new File(application.getFilesDir(), "crab"), "crash.log");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                record(thread, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    static void record(Thread thread, Throwable e) {
        reportFile.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(reportFile, true))) {
            out.println("time=" + new Date() + " appkey=" + appKey + " thread=" + thread.getName()
                    + " activity=" + currentActivity);
            if (sendPrivacyInformation) {
                out.println("device=" + Build.BRAND + " " + Build.MODEL + " android=" + Build.VERSION.RELEASE);
            }
            e.printStackTrace(out);
        } catch (Exception ex) {
            Log.e(TAG, "record", ex);
        }
        if (debugMode) {
            Log.e(TAG, "crash recorded in " + reportFile, e);
        }
    }

    /**
     * Screenshots are never taken here.
     */
    public static void setCollectScreenshot(boolean collect) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setSendPrivacyInformation(boolean send) {
        sendPrivacyInformation = send;
    }

    /**
     * Reports are only kept on the device, so the network kind does not matter.
     */
    public static void setUploadCrashOnlyWifi(boolean onlyWifi) {
    }

    public static void onResume(Activity activity) {
        currentActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        currentActivity = "";
    }
}
