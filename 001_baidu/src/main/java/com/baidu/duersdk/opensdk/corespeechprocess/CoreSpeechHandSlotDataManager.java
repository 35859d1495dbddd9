/*
 * Applies SDK setup and user vocabulary carried by an intent, and loads or unloads the offline
 * speech recognizer. Credential intents store the app id and key encrypted in preferences and in
 * the SdkVerifyManager singleton. Contacts, songs, playlists and app names are stored encrypted
 * under fixed preference keys, and the matching OfflineResourceManager dictionary is reloaded;
 * contacts and songs are also uploaded. The slot-data action unloads the recognizer for a network
 * type, then restarts it with a bundle that assembleVoiceLoadParam builds from those dictionaries
 * and the caller's slots. Credential and vocabulary intents may also carry a device id, which is
 * saved under one shared key.
 */
package com.baidu.duersdk.opensdk.corespeechprocess;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.opensdk.corespeechprocess.receiver.CoreSpeechReceiverActions;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.upload.UploadInterface;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.StringUtil;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so each initVoiceData call handles one intent on its own and an
 * instance can be reused.
 */
public class CoreSpeechHandSlotDataManager {
    static final String TAG = "CoreSpeechSlotData";

    /**
     * Network-mode value for which assembleVoiceLoadParam fills in the dictionaries; any other
     * mode, including null, yields an empty object.
     */
    private static final String RECOGNIZE_NETMODE_OFFLINE = "networkmode_offline";

    /**
     * Dispatches on the intent action, so at most one branch runs and an unknown action does
     * nothing. Every exception is printed and swallowed, so callers get no failure signal. This
     * includes the NullPointerException from a null action at the first equals call and a JSON
     * parse error.
     */
    public void initVoiceData(Intent intent, Context context) {
        try {
            String action = intent.getAction();

            if (AppLogger.DEBUG) {
                AppLogger.i(TAG, "initVoiceData-param:" + action);
                AppLogger.i(TAG, "initVoiceData-param:" + StringUtil.dumpIntent(intent));
            }

            if (action.equals(CoreSpeechReceiverActions.BROADCAST_ACTION_INITSDK)) {
                String appid = intent.getStringExtra("appid");
                String appkey = intent.getStringExtra("appkey");
                String deviceid = intent.getStringExtra("deviceid");

                // The device id is stored before the credential check, so an intent with a device
                // id but a missing app id or key still updates the stored id before returning.
                if (deviceid != null) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
                }

                if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
                    return;
                }

                // Credentials are both persisted for later runs and pushed into the
                // SdkVerifyManager singleton for the current process.
                PreferenceUtil.saveStringEncrypt(context, SdkVerifyManager.SAVE_APPID, appid);
                PreferenceUtil.saveStringEncrypt(context, SdkVerifyManager.SAVE_APPKEY, appkey);
                SdkVerifyManager.getInstance().setAppId(appid);
                SdkVerifyManager.getInstance().setAppKey(appkey);
            } else if (action.equals(CoreSpeechReceiverActions.BROADCAST_ACTION_UPCONTACTS)) {
                String contacts = intent.getStringExtra("contacts");
                String deviceid = intent.getStringExtra("deviceid");

                // Here an empty device id is skipped, whereas the songs, playlist and apps
                // branches skip only null and would store an empty string.
                if (!TextUtils.isEmpty(deviceid)) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
                }

                if (!TextUtils.isEmpty(contacts)) {
                    // The encrypted preference, the offline name dictionary and the server upload
                    // are updated in that order. The upload callbacks are empty, so its result is
                    // not acted on.
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CONTACT", contacts);
                    OfflineResourceManager.getInstance(context).reloadHumanNamePattenDic();
                    DuerSDKFactory.getDuerSDK().getUpload().uploadInfo(UploadInterface.UploadType.CONTACTS, contacts,
                            context, new UploadInterface.UploadCallBack() {
                                @Override
                                public void onSucess() {
                                }

                                @Override
                                public void onFailure(int errCode, String msg) {
                                }
                            });
                }
            } else if (CoreSpeechReceiverActions.BROADCAST_ACTION_UPSONGS.equals(action)) {
                String songs = intent.getStringExtra("songs");
                String deviceid = intent.getStringExtra("deviceid");

                if (deviceid != null) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
                }

                if (!TextUtils.isEmpty(songs)) {
                    // Same order as for contacts: save, reload the song dictionaries, then upload
                    // with callbacks that ignore the result.
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_SONGS", songs);
                    OfflineResourceManager.getInstance(context).reloadSongsSingerPattenDic();
                    DuerSDKFactory.getDuerSDK().getUpload().uploadInfo(UploadInterface.UploadType.SONGS, songs,
                            context, new UploadInterface.UploadCallBack() {
                                @Override
                                public void onSucess() {
                                }

                                @Override
                                public void onFailure(int errCode, String msg) {
                                }
                            });
                }
            } else if (CoreSpeechReceiverActions.BROADCAST_ACTION_UPPLAYLISTS.equals(action)) {
                String playlist = intent.getStringExtra("playlist");
                String deviceid = intent.getStringExtra("deviceid");

                if (deviceid != null) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
                }

                // Playlists are saved and reloaded locally only; unlike contacts and songs,
                // nothing is uploaded.
                if (!TextUtils.isEmpty(playlist)) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_PLAYLIST", playlist);
                    OfflineResourceManager.getInstance(context).reloadPlayListDic();
                }
            } else if (CoreSpeechReceiverActions.BROADCAST_ACTION_UPAPPS.equals(action)) {
                String apps = intent.getStringExtra("apps");
                String deviceid = intent.getStringExtra("deviceid");
                if (deviceid != null) {
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
                }
                if (!TextUtils.isEmpty(apps)) {
                    // Lower-casing happens before saving, so the stored list and the reloaded
                    // dictionary are lower-case; for example, "Music Player" becomes "music
                    // player". If it throws, the original string is kept.
                    try {
                        apps = apps.toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceUtil.saveStringEncrypt(context, "com.baidu.duersdk.opensdk.KEY_APPS", apps);
                    OfflineResourceManager.getInstance(context).reloadAppsPattenDic();
                }
            } else if (action.equals(CoreSpeechReceiverActions.BROADCAST_ACTION_UPLOADSLOTDATA)) {
                String networkType = intent.getStringExtra("networktype");
                String slotDatas = intent.getStringExtra("generalslot");
                // Parsing happens before the unload, so a null or malformed generalslot string
                // throws here and the loaded engine is left untouched.
                JSONArray array = new JSONArray(slotDatas);

                // The engine for this network type is unloaded before it is loaded again with the
                // new slot data.
                VoiceRecognitionManager.getInstance().uninstallLoadOffline(networkType);

                JSONObject slot_data = assembleVoiceLoadParam(networkType, array, context);

                VoiceRecognitionManager.getInstance().startLoadOffline(context, networkType, slot_data);
            } else if (TextUtils.equals(action, "com.baidu.duersdk.intent.action.ACTION_ASR_UNLOAD_ENGINE")) {
                String networkType = intent.getStringExtra("networktype");
                VoiceRecognitionManager.getInstance().uninstallLoadOffline(networkType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bundle passed to startLoadOffline. In offline mode it has six keys: five arrays
     * read from OfflineResourceManager and the caller's generalslot array. In any other mode it
     * returns an empty object. If a getter or put throws, the keys added so far are kept and the
     * partial object is returned.
     */
    private JSONObject assembleVoiceLoadParam(String networkMode, JSONArray slotData, Context context) {
        JSONObject slot_json = new JSONObject();
        if (RECOGNIZE_NETMODE_OFFLINE.equals(networkMode)) {
            try {
                slot_json.put("contactname", OfflineResourceManager.getInstance(context).getContactNameJsonArray());
                slot_json.put("songname", OfflineResourceManager.getInstance(context).getSongNameJsonArray());
                slot_json.put("singername", OfflineResourceManager.getInstance(context).getSingerNameJsonArray());
                slot_json.put("playlist", OfflineResourceManager.getInstance(context).getPlayListJsonArray());
                slot_json.put("appname", OfflineResourceManager.getInstance(context).getAppListJsonArray());
                slot_json.put("generalslot", slotData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return slot_json;
    }
}
