/*
 * Collects SDK constants: the shell and ":corespeech" process names, Android permission names, a
 * config file path on external storage and a timing tag.
 */
package com.baidu.duersdk.opensdk;

public class AppConfig {

	public static final String SDK_SHELL_PROCESS = "com.baidu.duersdk.opensdk";
	public static final String SDK_CORE_PROCESS = "com.baidu.duersdk.opensdk:corespeech";
	public static final String APP_PERMISSION_RECORD = "android.permission.RECORD_AUDIO";
	public static final String APP_PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	public static final String APP_INTERNET = "android.permission.INTERNET";

	/**
	 * This is the only non-final field, so other code can change it at run time.
	 */
	public static boolean APP_USECUID_DYNAMIC = false;

	public static final String APP_CONFIGFILE = "sdcard/baidu/duersdk/sdkconfig.txt";

	public static final boolean APP_ISUPLOADCONTACTS = false;

	public static final String TIMETAG = "AppConfigTime";

}
