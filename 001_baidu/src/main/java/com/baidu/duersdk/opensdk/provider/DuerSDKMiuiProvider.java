/*
 * Lets other apps drive the speech service through ContentResolver.insert. Each recognized path
 * under one authority becomes a startService intent to DuerCoreSpeechRecognitionService, whose
 * action and extras mirror the inserted values. The actions and extra keys are the ones
 * CoreSpeechHandSlotDataManager.initVoiceData branches on, so provider and handler must change
 * together. getType maps paths to MIME strings, while query, delete and update do nothing. The
 * outcome is reported only through the id appended to the returned URI.
 */
package com.baidu.duersdk.opensdk.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.duersdk.opensdk.SDKApplication;
import com.baidu.duersdk.opensdk.corespeechprocess.receiver.CoreSpeechReceiverActions;
import com.baidu.duersdk.opensdk.service.DuerCoreSpeechRecognitionService;
import com.baidu.duersdk.utils.AppLogger;

public class DuerSDKMiuiProvider extends ContentProvider {
	static final String TAG = "DuerSDKProvider";
	
	/**
	 * MIME types returned by getType, one per matched path.
	 */
	public static final String CONTENT_TYPE_INITSDK = "vnd.android.cursor.dir/com.baidu.duersdk.initsdk";
	public static final String CONTENT_TYPE_CONTACT = "vnd.android.cursor.dir/com.baidu.duersdk.contact";
	public static final String CONTENT_TYPE_SONGS = "vnd.android.cursor.dir/com.baidu.duersdk.song";
	public static final String CONTENT_TYPE_PLAYLIST = "vnd.android.cursor.dir/com.baidu.duersdk.playlist";
	public static final String CONTENT_TYPE_APPS = "vnd.android.cursor.dir/com.baidu.duersdk.apps";
	public static final String CONTENT_TYPE_LOADSLOTDATA = "vnd.android.cursor.dir/com.baidu.duersdk.loadslotdata";
	public static final String CONTENT_TYPE_ASR_UNLOAD_ENGINE = "vnd.android.cursor.dir/com.baidu.duersdk.asr_unload_engine";
	
	/**
	 * Match codes registered in MATCHER; insert and getType switch on them.
	 */
	private static final int INITSDK = 0;
	private static final int CONTACT = 1;
	private static final int SONGS = 2;
	private static final int PLAYLIST = 3;
	private static final int APPS = 4;
	private static final int ERROR_NO_PERMISSION = -11;
	private static final int LOADSLOTDATA = 5;
	private static final int ASR_UNLOAD_ENGINE = 6;
	
	/**
	 * NO_MATCH makes an unknown URI match as -1, which lands in the default branches of insert and
	 * getType.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "initsdk", INITSDK);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "contacts", CONTACT);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "songs", SONGS);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "playlist", PLAYLIST);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "apps", APPS);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "loadslotdata", LOADSLOTDATA);
		MATCHER.addURI("com.baidu.duersdk.OnlineProvider", "asr_unload_engine", ASR_UNLOAD_ENGINE);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Reads are not supported: query returns null for every URI.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// An unmatched URI throws IllegalArgumentException here, unlike insert, which returns id 0
		// for it.
		switch (MATCHER.match(uri)) {
		case INITSDK:
			return CONTENT_TYPE_INITSDK;
		case CONTACT:
			return CONTENT_TYPE_CONTACT;
		case SONGS:
			return CONTENT_TYPE_SONGS;
		case PLAYLIST:
			return CONTENT_TYPE_PLAYLIST;
		case APPS:
			return CONTENT_TYPE_APPS;
		case LOADSLOTDATA:
			return CONTENT_TYPE_LOADSLOTDATA;
		case ASR_UNLOAD_ENGINE:
			return CONTENT_TYPE_ASR_UNLOAD_ENGINE;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI gets id 1 when a branch completes and id 0 on an exception or an
		// unmatched URI; for example, a failure on .../contacts yields .../contacts/0. Id 1 does
		// not mean an intent was sent: when the input checks fail, nothing is started and 1 is
		// still returned.
		Uri result;
		AppLogger.i("VoiceImpl", "DuerSDKMiuiProvider:" + uri + " " + MATCHER.match(uri));
		// Values may be null here; each branch below then throws on getAsString, and its catch
		// turns that into id 0.
		AppLogger.i(TAG, "values:" + (values != null ? values.keySet().toString() : ""));
		switch (MATCHER.match(uri)) {
		case INITSDK:
			try {
				// The INITSDK intent is built and started while holding SDKApplication.mLock,
				// serializing it with other code that locks the same object.
				synchronized (SDKApplication.mLock) {
					final String appid = values.getAsString("appid");
					final String appkey = values.getAsString("appkey");
					String device = values.getAsString("deviceid");
					AppLogger.i("VoiceImpl2", "INITSDK-1:" + System.currentTimeMillis());
					AppLogger.i("VoiceImpl2", "INITSDK-1:" + appid + " " + device);
					// An intent is sent when appid and appkey are both non-empty, or when a device
					// id is present. For example, appid "a" with an empty appkey and an empty
					// deviceid sends nothing but still returns id 1.
					if ((!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) || !TextUtils.isEmpty(device)) {
						Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
						serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_INITSDK);
						serviceIntent.putExtra("appid", appid);
						serviceIntent.putExtra("appkey", appkey);
						serviceIntent.putExtra("deviceid", device);
						getContext().startService(serviceIntent);
					}
				}
			} catch(Exception e){
				e.printStackTrace();
				return ContentUris.withAppendedId(uri, 0);
			}
			
			result = ContentUris.withAppendedId(uri, 1);
			break;
		case CONTACT:
			try {
				String contacts = values.getAsString("contacts");
				String device = values.getAsString("deviceid");
				// Either field being non-empty is enough here; the receiving handler then checks
				// contacts and device id separately.
				if (!TextUtils.isEmpty(contacts) || !TextUtils.isEmpty(device)) {
					Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
					serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_UPCONTACTS);
					serviceIntent.putExtra("contacts", contacts);
					serviceIntent.putExtra("deviceid", device);
					getContext().startService(serviceIntent);
				}
			}catch(Exception e) {
				e.printStackTrace();
				return ContentUris.withAppendedId(uri, 0);
			}
			

			result = ContentUris.withAppendedId(uri, 1);
			break;
		case SONGS:
			try {
				String songs = values.getAsString("songs");
				String device = values.getAsString("deviceid");
				if (!TextUtils.isEmpty(songs) || !TextUtils.isEmpty(device)) {
					Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
					serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_UPSONGS);
					serviceIntent.putExtra("songs", songs);
					serviceIntent.putExtra("deviceid", device);
					getContext().startService(serviceIntent);
				}
				return ContentUris.withAppendedId(uri, 1);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// a failed start is row 0, as an unknown uri
			return ContentUris.withAppendedId(uri, 0);
		case PLAYLIST:
			try {
				String playlists = values.getAsString("playlist");
				String device = values.getAsString("deviceid");
				if (!TextUtils.isEmpty(playlists) || !TextUtils.isEmpty(device)) {
					Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
					serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_UPPLAYLISTS);
					serviceIntent.putExtra("playlist", playlists);
					serviceIntent.putExtra("deviceid", device);
					getContext().startService(serviceIntent);
				}
				return ContentUris.withAppendedId(uri, 1);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// a failed start is row 0, as an unknown uri
			return ContentUris.withAppendedId(uri, 0);
		case APPS:
			try {
				String apps = values.getAsString("apps");
				String device = values.getAsString("deviceid");
				if (!TextUtils.isEmpty(apps) || !TextUtils.isEmpty(device)) {
					Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
					serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_UPAPPS);
					serviceIntent.putExtra("apps", apps);
					serviceIntent.putExtra("deviceid", device);
					getContext().startService(serviceIntent);
				}
				return ContentUris.withAppendedId(uri, 1);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// a failed start is row 0, as an unknown uri
			return ContentUris.withAppendedId(uri, 0);
		case LOADSLOTDATA:
			try {
				String networkType = values.getAsString("networktype");
				String slotDatas = values.getAsString("generalslot");
				
				// No field is checked: the intent is sent even with null extras, and generalslot
				// is parsed only by the receiving handler.
				Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
				serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_UPLOADSLOTDATA);
				serviceIntent.putExtra("networktype", networkType);
				serviceIntent.putExtra("generalslot", slotDatas);
				getContext().startService(serviceIntent);
				AppLogger.i(TAG, "LOADSLOTDATA:" + values.toString());
				AppLogger.i(TAG, "LOADSLOTDATA-slot_data:" + slotDatas);
				return ContentUris.withAppendedId(uri, 1);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// a failed start is row 0, as an unknown uri
			return ContentUris.withAppendedId(uri, 0);
		case ASR_UNLOAD_ENGINE:
			try {
				String networkType = values.getAsString("networktype");
				// Only the network type is forwarded for unloading.
				Intent serviceIntent = new Intent(getContext(), DuerCoreSpeechRecognitionService.class);
				serviceIntent.setAction(CoreSpeechReceiverActions.BROADCAST_ACTION_ASR_UNLOAD_ENGINE);
				serviceIntent.putExtra("networktype", networkType);
				getContext().startService(serviceIntent);
				return ContentUris.withAppendedId(uri, 1);
			}catch(Exception e) {
				e.printStackTrace();
			}
			// on failure, falls through to the default result
		default:
			result = ContentUris.withAppendedId(uri, 0);
			break;
		}

		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes and updates are no-ops that report zero rows affected.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
}
