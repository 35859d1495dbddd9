/*
 * Finds the name of the current process. On Android P and later it asks
 * Application.getProcessName; before that it matches this pid against ActivityManager's list of
 * running processes.
 */
package com.baidu.duersdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Process helpers for logs and for the per-process start-up branches.
 */
public class DebugUtil {

    /**
     * The name of the running process, e.g. "com.baidu.duersdk.opensdk:corespeech", or null.
     */
    public static String getCurProcessName(Context context) {
        // Application.getProcessName exists only from API 28 (P), so older devices take the lookup
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // The list may be null. In that case, as when no entry matches or a lookup throws, the
            // method falls through to return null.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
