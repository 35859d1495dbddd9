package com.baidu.duersdk.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process helpers for logs and for the per-process start-up branches.
 */
public class DebugUtil {

    /**
     * The name of the running process, e.g. "com.baidu.duersdk.opensdk:corespeech", or null.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
