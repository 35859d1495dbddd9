/*
 * Reads and writes typed values in one app-private SharedPreferences file named
 * "com.baidu.duersdk". Each save opens the file and puts one key. It then applies asynchronously
 * on Gingerbread and later, or commits synchronously on older systems, and prints rather than
 * throws on failure. Reads are not wrapped in try blocks, so a key stored with a different type
 * surfaces as the ClassCastException that SharedPreferences throws. The encrypted pair passes
 * string bytes through DESUtil.encode before storing and DESUtil.decode after loading.
 */
package com.baidu.duersdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

public class PreferenceUtil {

	/**
	 * Every method uses this one file, so keys from all callers share one namespace and must not
	 * collide across value types.
	 */
	private static final String PREFERENCE_NAME = "com.baidu.duersdk";

	public static void saveString(Context context, String key, String value) {
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString(key, value);
			// apply() returns before the disk write finishes, but a read straight afterwards
			// already sees the new value in memory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				mEditor.apply();
			else
				mEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the save methods, this read is not wrapped in a try block, so failures reach the
	 * caller.
	 */
	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A null default becomes "", so a missing key yields "" rather than null in that case.
		String saveString = mSharedPreferences.getString(key,
				(defaultValue == null ? "" : defaultValue));
		return saveString;
	}

	public static void saveStringEncrypt(Context context, String key,
			String value) {
		// A null key or value is skipped without error, and any earlier stored value stays in
		// place.
		if (key == null || value == null)
			return;
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			String encodeResultStr = "";
			try {
				byte[] input = value.getBytes();
				byte[] encodeResult = DESUtil.encode(input, true);
				// If encoding throws, encodeResultStr stays "" and that empty string is stored,
				// replacing the old value.
				encodeResultStr = new String(encodeResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mEditor.putString(key, encodeResultStr);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				mEditor.apply();
			else
				mEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getStringEncrypt(Context context, String key,
			String defaultValue) {
		String result = "";
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		String encodeValue = mSharedPreferences.getString(key,
				(defaultValue == null ? "" : defaultValue));
		// Empty text skips decoding and returns ""; a decode exception or a null decode result
		// also returns "".
		if (!TextUtils.isEmpty(encodeValue)) {
			byte[] input = encodeValue.getBytes();
			try {
				byte[] outarry = DESUtil.decode(input,true);
				if (outarry != null) {
					result = new String(outarry);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * Same write pattern as saveString: put one key, then apply or commit depending on the API
	 * level.
	 */
	public static void saveBoolean(Context context, String key, boolean value) {
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(key, value);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				mEditor.apply();
			else
				mEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean saveBoolean = mSharedPreferences.getBoolean(key, defaultValue);
		return saveBoolean;
	}

	/**
	 * UploadStaticsUtil stores its last-insert timestamp through this method.
	 */
	public static void saveLong(Context context, String key, long value) {
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putLong(key, value);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				mEditor.apply();
			else
				mEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		long saveLong = mSharedPreferences.getLong(key, defaultValue);
		return saveLong;
	}

	public static void saveInt(Context context, String key, int value) {
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(key, value);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				mEditor.apply();
			else
				mEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns defaultValue when the key is absent; a key saved through saveLong or saveString
	 * makes this throw.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		int saveInt = mSharedPreferences.getInt(key, defaultValue);
		return saveInt;
	}


}
