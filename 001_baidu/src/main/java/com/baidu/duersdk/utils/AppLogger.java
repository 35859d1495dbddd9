/*
 * Wraps android.util.Log, adding a common "DuerSDK-" tag prefix and optionally appending entries
 * to text files. Each level method (v, d, i, w, e) takes either a string tag or a Class whose
 * simple name becomes the tag. It checks its level flag, logs to logcat, then passes the prefixed
 * tag to writeLog. The level flags are copied from DEBUG when the class loads and are refreshed
 * only by setDEBUG, so assigning the public DEBUG field directly does not change logging. File
 * output needs DEBUG_WRITEFILE plus either DEBUG_WRITEFILE_ALL or a "true" entry for the tag in
 * DEBUG_LOGTAGMAP.
 */
package com.baidu.duersdk.utils;

import android.text.format.Time;
import android.util.Log;

import java.util.HashMap;

public class AppLogger {
	private static final String APPNAME = "DuerSDK-";
    /**
     * true 输出调试LOG false 屏蔽调试阶段LOG
     */
    public static boolean DEBUG = true;
    /**
     * 打包使用前请设置为false 出api包设置为false 默认使用前设置为false
     */
    public static boolean DEBUG_WRITEFILE = false;
    /**
     * 打包使用前请设置为false 出api包设置为false 默认使用前设置为false
     */
    public static boolean DEBUG_WRITEFILE_ALL = false;//所有日志写入sdkLogAll.txt文件
    /**
     * Keys must be the full prefixed tag, so AppLogger.d("Foo", ...) is matched by the key
     * "DuerSDK-Foo". The value must be the string "true" to give that tag its own file.
     */
    public static final HashMap<String, String> DEBUG_LOGTAGMAP = new HashMap<String, String>();//key为完整TAG值（DuerSDK-xxx），用于控制写不同的节点
    /**
     * These five flags are evaluated once from DEBUG's initial value and are recomputed only by
     * setDEBUG.
     */
    private static boolean LOGV_ON = (true && DEBUG);
    private static boolean LOGD_ON = (true && DEBUG);
    private static boolean LOGI_ON = (true && DEBUG);
    private static boolean LOGW_ON = (true && DEBUG);
    private static boolean LOGE_ON = (true && DEBUG);

    /**
     * Updates DEBUG and re-derives every level flag; this is the only path that changes the flags
     * after class load.
     */
    public static void setDEBUG(boolean DEBUG) {
        AppLogger.DEBUG = DEBUG;
        LOGV_ON = (true && AppLogger.DEBUG);
        LOGD_ON = (true && AppLogger.DEBUG);
        LOGI_ON = (true && AppLogger.DEBUG);
        LOGW_ON = (true && AppLogger.DEBUG);
        LOGE_ON = (true && AppLogger.DEBUG);
    }

    public static boolean getDEBUG() {
        return AppLogger.DEBUG;
    }

    /**
     * @param DEBUG_WRITEFILE 控制是否写日志文件到 sdcard/baidu/duersdk/ 目录下面
     */
    public static void setDEBUG_WRITEFILE(boolean DEBUG_WRITEFILE) {
        // Affects only writeLog; logcat output still follows the level flags, and no file is
        // written for a level whose flag is off.
        AppLogger.DEBUG_WRITEFILE = DEBUG_WRITEFILE;
    }

    /**
     * Takes effect only while DEBUG_WRITEFILE is also true, and then sends every tag to one shared
     * file instead of per-tag files.
     */
    public static void setDEBUG_WRITEFILE_ALL(boolean DEBUG_WRITEFILE_ALL) {
        AppLogger.DEBUG_WRITEFILE_ALL = DEBUG_WRITEFILE_ALL;
    }

    public static void v(String tag, String msg) {
        if (LOGV_ON) {
            // Reassigns the parameter so that logcat and writeLog both get the prefixed tag, which
            // is the form used for map lookups and file names.
            tag = APPNAME + tag;
            Log.v(tag, msg);
            writeLog("v", tag, msg, null);
        }
    }

    public static void v(Class<?> tag, String msg) {
        if (LOGV_ON) {
            // Uses the simple class name, so classes with the same name in different packages
            // share one tag.
            String tagStr = APPNAME + tag.getSimpleName();
            Log.v(tagStr, msg);
            writeLog("v", tagStr, msg, null);
        }
    }

    public static void d(Class<?> tag, String msg) {
        if (LOGD_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.d(tagStr, msg);
            writeLog("d", tagStr, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGD_ON) {
            tag = APPNAME + tag;
            Log.d(tag, msg);
            writeLog("d", tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGI_ON) {
            tag = APPNAME + tag;
            Log.i(tag, msg);
            writeLog("i", tag, msg, null);
        }
    }

    public static void i(Class<?> tag, String msg) {
        if (LOGI_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.i(tagStr, msg);
            writeLog("i", tagStr, msg, null);
        }
    }

    public static void w(Class<?> tag, String msg) {
        if (LOGW_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.w(tagStr, msg);
            writeLog("w", tagStr, msg, null);
        }
    }

    public static void w(Class<?> tag, String msg, Throwable tr) {
        if (LOGW_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.w(tagStr, msg, tr);
            writeLog("w", tagStr, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (LOGW_ON) {
            tag = APPNAME + tag;
            Log.w(tag, msg);
            writeLog("w", tag, msg, null);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LOGW_ON) {
            tag = APPNAME + tag;
            Log.w(tag, msg, tr);
            writeLog("w", tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGE_ON) {
            tag = APPNAME + tag;
            Log.e(tag, msg);
            writeLog("e", tag, msg, null);
        }
    }

    public static void e(Class<?> tag, String msg) {
        if (LOGE_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.e(tagStr, msg);
            writeLog("e", tagStr, msg, null);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOGE_ON) {
            tag = APPNAME + tag;
            Log.e(tag, msg, tr);
            writeLog("e", tag, msg, tr);
        }
    }

    public static void e(Class<?> tag, String msg, Throwable tr) {
        if (LOGE_ON) {
            String tagStr = APPNAME + tag.getSimpleName();
            Log.e(tagStr, msg, tr);
            writeLog("e", tagStr, msg, tr);
        }
    }

    private static void writeLog(String logLev, String tag, String msg, Throwable tr) {
        if (DEBUG_WRITEFILE) {
            boolean isNeedWriteLog = false;
            if (DEBUG_WRITEFILE_ALL) {
                isNeedWriteLog = true;
            } else if (DEBUG_LOGTAGMAP!=null && DEBUG_LOGTAGMAP.get(tag)!=null && "true".equals(DEBUG_LOGTAGMAP.get(tag))) {
                isNeedWriteLog = true;
            } else {
                return;
            }
            if (isNeedWriteLog) {
                try {
                    StringBuffer sb = new StringBuffer();
                    String proessPidStr = "";
                    long processId = 0;
                    // If reading the process id fails, the entry is still written with an empty
                    // pid.
                    try {
                        processId = android.os.Process.myPid();
                        proessPidStr = StringUtil.toLongString(processId);
                    } catch (Exception e) {
                    }
                    sb.append("\n\n");
                    sb.append("proc:" + proessPidStr);

                    // Example: pid 1234, tag "DuerSDK-Net", level "d" and message "hi" append a
                    // blank-line pair, then "proc:1234-DuerSDK-Net-d", a newline and "hi". A stack
                    // trace follows when tr is present.
                    sb.append("-" + tag + "-" + logLev + "\n" + msg);
                    if (tr != null) {
                        sb.append("\n");
                        sb.append(Log.getStackTraceString(tr));
                        sb.append("\n");
                    }
                    // The shared file takes priority, so with DEBUG_WRITEFILE_ALL set nothing goes
                    // to sdkLog.<tag>.txt. Otherwise tag "DuerSDK-Net" goes to
                    // sdcard/baidu/duersdk/sdkLog.DuerSDK-Net.txt.
                    if (DEBUG_WRITEFILE_ALL) {
                        FileUtil.appendStrToFile("sdcard/baidu/duersdk/sdkLogAll.txt", sb.toString());
                    } else {
                        FileUtil.appendStrToFile("sdcard/baidu/duersdk/sdkLog." + tag + ".txt", sb.toString());
                    }
                } catch (Exception e) {
                    // Write errors are printed and swallowed, so a failed file append never breaks
                    // the caller's logging call.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats the current time in the GMT+8 zone as year/month/day/hour:minute:second without zero
     * padding. The month comes from Time.month, which counts from 0.
     */
    private static String getCurrentTime() {
        Time t = new Time("GMT+8");
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int data = t.monthDay;
        int minute = t.minute;
        int hour = t.hour; // 0-23
        int sec = t.second;
        return year + "/" + month + "/" + data + "/" + hour + ":" + minute + ":" + sec;
    }
}
