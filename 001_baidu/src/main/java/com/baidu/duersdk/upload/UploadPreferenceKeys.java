/*
 * Preference keys for the saved contact and song lists, their per-server completion flags, and
 * bookkeeping values such as the last insert time.
 */
package com.baidu.duersdk.upload;

public class UploadPreferenceKeys {
	public static final String KEY_CUID = "com.baidu.duersdk.opensdk.KEY_CUID";
	public static final String KEY_LASTINSERTTIME = "com.baidu.duersdk.opensdk.KEY_LASTINSERTTIME";

	/**
	 * 保存的联系人
	 */
	public static final String KEY_CONTACT = "com.baidu.duersdk.opensdk.upload.KEY_CONTACT";
	/**
	 * 是否上传通讯录到语音Server
	 */
	public static final String KEY_CONTACT_VOICEOK = "com.baidu.duersdk.opensdk.upload.KEY_CONTACT_VOICEOK";
	/**
	 * 是否上传通讯录到Server
	 */
	public static final String KEY_CONTACT_UPDUEROK = "com.baidu.duersdk.opensdk.upload.KEY_CONTACT_UPDUEROK";
	/**
	 * Holds a contact list saved while an upload was in progress; UploadContactManager moves it to
	 * KEY_CONTACT on the next start.
	 */
	public static final String KEY_CONTACTTEMP = "com.baidu.duersdk.opensdk.upload.KEY_CONTACTTEMP";

	/**
	 * 保存的音乐
	 */
	public static final String KEY_SONGS = "com.baidu.duersdk.opensdk.upload.KEY_SONGS";
	/**
	 * 是否上传音乐到Server
	 */
	public static final String KEY_SONGS_UPDUEROK = "com.baidu.duersdk.opensdk.upload.KEY_SONGS_UPDUEROK";
	public static final String KEY_SONGSTEMP = "com.baidu.duersdk.opensdk.upload.KEY_SONGSTEMP";
}
