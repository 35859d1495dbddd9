/*
 * Stores the user's contact list in encrypted preferences and uploads it, AES-encrypted and
 * Base64-encoded, through UploadContactsRequest, recording per-server completion in the
 * KEY_CONTACT_UPDUEROK and KEY_CONTACT_VOICEOK flags. Callers use the single instance:
 * checkNeedUpload decides, saveContacts stores the list, then startUploadContact sends it. The
 * uploadContactsRequest and mainHandler fields mark work in progress; while either is set, a newly
 * saved list goes to KEY_CONTACTTEMP and is promoted on the next start. isLastUploadSuccess is
 * shared by the request callback, the speech event listener and checkNeedUpload.
 */
package com.baidu.duersdk.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.android.common.security.AESUtil;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.upload.http.request.UploadContactsRequest;
import com.baidu.duersdk.upload.http.response.UploadContactsResponse;
import com.baidu.duersdk.upload.statistics.UploadStaticsUtil;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.Md5Util;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;
import com.baidu.speech.EventListener;

import org.json.JSONObject;

public class UploadContactManager {
    private static final String TAG = "UploadContactManager";
    private EventManagerListener mEventManagerListener;

    final static Object mLock = new Object();

    static UploadContactManager instance = null;

    /**
     * Creates the instance lazily under mLock so concurrent first calls share one object.
     */
    public static UploadContactManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new UploadContactManager();
            }
        }
        return instance;
    }

    /**
     * Receives speech SDK events; only "slot.finish" is handled, and it records the voice-server
     * result and releases the slot event manager.
     */
    public class EventManagerListener implements EventListener {

        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            try {
                if ("slot.finish".equals(name)) {
                    // Clearing mainHandler ends the in-progress state, so later saves write to
                    // KEY_CONTACT again instead of the temp key.
                    mainHandler = null;
                    JSONObject json = new JSONObject(params);
                    int error = json.optInt("error", 0);
                    String desc = json.optString("desc", "");
                    // Error 0 means success and sets the voice flag; any other code, e.g. 3, marks
                    // the last upload as failed so checkNeedUpload returns true next time.
                    if (error == 0) {
                        AppLogger.v(TAG, "通讯录上传语音Server成功");
                        PreferenceUtil.saveBoolean(DuerSDKImpl.getInstance().getmContext(),
                                UploadPreferenceKeys.KEY_CONTACT_VOICEOK, true);
                        upLoadSucess(DuerSDKImpl.getInstance().getmContext());
                        isLastUploadSuccess = true;
                    } else {
                        AppLogger.e(TAG, "通讯录上传语音Server失败, error:" + error + ", desc:" + desc);

                        isLastUploadSuccess = false;
                    }
                    if (mEventManagerListener != null)
                        VoiceRecognitionManager.getInstance().destorySlotEventManager(mEventManagerListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public UploadContactManager() {
        if (mEventManagerListener == null) {
            mEventManagerListener = new EventManagerListener();
        }
    }
    /**
     * Returns true when the last upload failed or when the new list's MD5 differs from the stored
     * list's MD5; a null MD5 or a match returns false, as does any exception.
     */
    boolean checkNeedUpload(Context context ,String contacts) {
        try {
            String lastContact = PreferenceUtil.getStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACT, "");

            String lastMd5 = Md5Util.stringToMD5(lastContact);
            String md5 = Md5Util.stringToMD5(contacts);

            // isLastUploadSuccess starts false, so the first check in each process always asks for
            // an upload.
            if(!isLastUploadSuccess){
                return true;
            } else if(!(md5 instanceof String) || md5.equals(lastMd5)) {

            }else {
                return true;
            }


            return false;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }
    /**
     * Ignores a null context or empty contacts.
     */
    public void saveContacts(Context context ,String contacts) {
        AppLogger.e(TAG, "saveContacts:" + (context==null) + " " +( contacts==null));

        if (context == null || TextUtils.isEmpty(contacts)) {
            return;
        }
        // With nothing in progress, the list replaces KEY_CONTACT and both server flags are reset
        // to false so both uploads are redone; otherwise it is parked in KEY_CONTACTTEMP to avoid
        // disturbing the running upload.
        if(uploadContactsRequest == null && mainHandler == null) {
            PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACT, contacts);
            PreferenceUtil.saveBoolean(context, UploadPreferenceKeys.KEY_CONTACT_UPDUEROK, false);
            PreferenceUtil.saveBoolean(context, UploadPreferenceKeys.KEY_CONTACT_VOICEOK, false);
        } else {
            PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACTTEMP, contacts);
        }
    }
    /**
     * Shared state: the last upload result and the in-progress markers read by saveContacts and
     * startUploadContact.
     */
    boolean isLastUploadSuccess = false;
    UploadContactsRequest uploadContactsRequest = null;
    Handler mainHandler = null;
    /**
     * Only reads and logs the two completion flags; it changes no state.
     */
    public void upLoadSucess(Context context){
        boolean isUpVoiceOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_CONTACT_VOICEOK, false);
        boolean isUpDuerOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_CONTACT_UPDUEROK, false);

        AppLogger.e(TAG, "upLoadSucess:isUpVoiceOk:" + isUpVoiceOk + " isUpDuerOk:" + isUpDuerOk);
    }

    public void startUploadContact(final Context context) {
        try {
            String contactNormal = PreferenceUtil.getStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACT, "");
            // A parked temp list is promoted only when nothing is in progress, because
            // saveContacts then writes it to KEY_CONTACT and resets the flags.
            if(uploadContactsRequest == null && mainHandler == null) {
                String contactTemp = PreferenceUtil.getStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACTTEMP, "");
                if(!TextUtils.isEmpty(contactTemp)) {
                    contactNormal = contactTemp;

                    saveContacts(context, contactNormal);
                    // The temp slot is emptied after promotion so the same list is not promoted
                    // twice.
                    PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACTTEMP, "");
                }
            }

            final String contacts =  contactNormal;

            AppLogger.i(TAG, "上传联系人：" + contacts.length());
            // An empty stored list means there is nothing to send.
            if (TextUtils.isEmpty(contacts)) {
                return;
            }

            JSONObject jsonReq;
            jsonReq = new JSONObject();
            //联系人字段加密传输
            String password = "YOUR_AES_KEY_16B";
            String ivStr = "YOUR_AES_IV_16BY";
            byte[] encrypt = AESUtil.encrypt(ivStr, password,
                    contacts.getBytes());
            String encodeString = Base64.encodeToString(encrypt, Base64.DEFAULT);
            jsonReq.put("contacts", encodeString);
            jsonReq.put("cuid", DuerSDKImpl.getSdkConfig().getCUID());
            jsonReq.put("appid", SdkVerifyManager.getInstance().getAppId());
            jsonReq.put("appkey", SdkVerifyManager.getInstance().getAppKey());

            boolean isUpDuerServerOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_CONTACT_UPDUEROK, false);
            // The contacts server is skipped once its flag is true, and a second request is not
            // started while one is still pending.
            if(!isUpDuerServerOk) {
                if(uploadContactsRequest == null) {
                    uploadContactsRequest = new UploadContactsRequest(jsonReq.toString());
                    uploadContactsRequest.StartRequest(new IResponseListener() {
                        @Override
                        public void onRequestComplete(BaseResponse baseResponse) {
                            try {
                                // Clearing the field first lets a later start send again even if
                                // handling below throws.
                                uploadContactsRequest = null;
                                // Success needs status 200 and a parsed UploadContactsResponse;
                                // anything else leaves KEY_CONTACT_UPDUEROK false, so the next
                                // start retries.
                                if (baseResponse.getStatus() == 200
                                        && baseResponse.getData() != null
                                        && baseResponse.getData() instanceof UploadContactsResponse) {
                                    AppLogger.v(TAG, "通讯录上传度秘Server成功");

                                    PreferenceUtil.saveBoolean(context, UploadPreferenceKeys.KEY_CONTACT_UPDUEROK, true);
                                    upLoadSucess(context);
                                    isLastUploadSuccess = true;
                                } else {
                                    AppLogger.v(TAG, "通讯录上传度秘Server失败：status=" + baseResponse.getStatus() + " msg:" + baseResponse.getMsg());
                                    isLastUploadSuccess = false;

                                }
                                // The status and contact string length are reported whatever the
                                // outcome, e.g. status 500 with length 1200.
                                uploadUpStatus(baseResponse.getStatus(), contacts.length(), context);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // If the voice step is not yet marked done, it is marked done here without sending
            // anything, and upLoadSucess only logs the flags.
            boolean isUpVoiceOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_CONTACT_VOICEOK, false);
            if(!isUpVoiceOk){
                AppLogger.v(TAG, "通讯录上传语音Server,绕过");
                PreferenceUtil.saveBoolean(DuerSDKImpl.getInstance().getmContext(), UploadPreferenceKeys.KEY_CONTACT_VOICEOK, true);
                upLoadSucess(DuerSDKImpl.getInstance().getmContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the last insert time saved by UploadImpl.uploadInfo with the current time for the
     * upload statistics.
     */
    private void uploadUpStatus(int uploadState, int contactLen, Context context) {
        long lastInsertTime = UploadStaticsUtil.getLastInsertTime(context);
        long uploadTime = System.currentTimeMillis();
        UploadStaticsUtil.startUploadStatus(lastInsertTime, uploadTime,
                uploadState, contactLen, context);
    }

}
