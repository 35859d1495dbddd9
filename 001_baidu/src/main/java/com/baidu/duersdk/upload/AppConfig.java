/*
 * Holds fixed settings: a config file path, a switch that keeps contact upload off, and two
 * Android permission names.
 */
package com.baidu.duersdk.upload;

public class AppConfig {
    public static final String APP_CONFIGFILE = "sdcard/baidu/duersdk/sdkconfig.txt";


    public static final boolean APP_ISUPLOADCONTACTS = false;   // 是否允许上传通讯录

    public final static String APP_PERMISSION_RECORD = "android.permission.RECORD_AUDIO";

    public final static String APP_PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
