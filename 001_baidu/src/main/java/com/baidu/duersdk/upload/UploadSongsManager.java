/*
 * Keeps the song list in encrypted preferences and sends it to the server once per change.
 * saveSongs stores a new list and clears the uploaded flag, or parks it in a temporary key while a
 * request runs. startUploadSongs promotes a parked list, then posts a JSON body when the flag is
 * clear and no request exists. The uploadSongsRequest field is the in-flight marker for both
 * methods, and the response callback sets the flag on a 200 reply.
 */
package com.baidu.duersdk.upload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.upload.http.request.UploadSongsRequest;
import com.baidu.duersdk.upload.http.response.UploadContactsResponse;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.Md5Util;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;

import org.json.JSONObject;

/**
 * 上传音乐管理类
 */
public class UploadSongsManager {


    private static final String TAG = "UploadSongsManager";

    final static Object mLock = new Object();
    static UploadSongsManager instance = null;

    /**
     * Held in memory only, so after a new process starts it is false and the first checkNeedUpload
     * returns true.
     */
    boolean isLastUpdateSuccess = false; //上次是否传输成功

    /**
     * Non-null while a request is in flight; it is set before StartRequest and reset to null at
     * the start of the completion callback.
     */
    UploadSongsRequest uploadSongsRequest = null;

    public static UploadSongsManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new UploadSongsManager();
            }
        }
        return instance;
    }

    /**
     * 检查数据是否需要上传
     *
     * @param content
     * @return
     */
    boolean checkNeedUpload(Context context, String content) {

        try {

            String last = PreferenceUtil.getStringEncrypt(context,
                    UploadPreferenceKeys.KEY_SONGS, "");

            String lastMd5 = Md5Util.stringToMD5(last);

            String md5 = Md5Util.stringToMD5(content);

            // A failed or untried upload forces true whatever the content; only after a success
            // must the hashes differ. Example: the stored list equals content after a success, so
            // the MD5s match and the result is false.
            if (!isLastUpdateSuccess) {
                //上次如果没成功，再来一次
                return true;
            } else {
                // The instanceof test fails when md5 is null, which then falls through to false.
                if (md5 instanceof String) {
                    //不相等才上传
                    if (!md5.equals(lastMd5)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void saveSongs(Context context, String content) {
        AppLogger.e(TAG, "saveContacts:" + (context == null) + " " + (content == null));

        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }

        //上传进行中时先保存到临时区
        if (uploadSongsRequest != null) {
            // While a request runs, neither the stored list nor the uploaded flag changes;
            // otherwise the completion callback would mark a list it never sent as uploaded.
            PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_SONGSTEMP, content);
            return;
        }

        //写入音乐
        PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_SONGS, content);

        //数据修改了,标记为未上传
        PreferenceUtil.saveBoolean(context, UploadPreferenceKeys.KEY_SONGS_UPDUEROK, false);

    }

    /**
     * Only reads and logs the uploaded flag; the callback calls it right after setting that flag,
     * so it logs true.
     */
    public void upLoadSucess(Context context) {

        boolean isUpDuerOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_SONGS_UPDUEROK, false);

        AppLogger.e(TAG, "upLoadSucess:isUpDuerOk:" + isUpDuerOk);

    }

    public void startUploadSongs(final Context context) {
        try {
            String songs = "";
            songs = PreferenceUtil.getStringEncrypt(context, UploadPreferenceKeys.KEY_SONGS, "");

            // Promotion runs only when no request is active; saveSongs then writes the parked list
            // to KEY_SONGS and clears the flag, so the send below goes ahead.
            if (uploadSongsRequest == null) {
                //上传进行中时保存的临时区较新,有则替换正常区
                String songsTemp = PreferenceUtil.getStringEncrypt(context, UploadPreferenceKeys.KEY_SONGSTEMP, "");
                if (!TextUtils.isEmpty(songsTemp)) {
                    songs = songsTemp;
                    saveSongs(context, songs);
                    //清空临时
                    PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_SONGSTEMP, "");
                }
            }

            AppLogger.i(TAG, "上传音乐：" + songs);

            if (!TextUtils.isEmpty(songs)) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("songs", songs);
                jsonReq.put("cuid", DuerSDKImpl.getSdkConfig().getCUID());
                jsonReq.put("appid", SdkVerifyManager.getInstance().getAppId());
                jsonReq.put("appkey", SdkVerifyManager.getInstance().getAppKey());
                //检查上传标记
                boolean isUpDuerServerOk = PreferenceUtil.getBoolean(context, UploadPreferenceKeys.KEY_SONGS_UPDUEROK, false);
                // A cleared flag means the list changed or was never confirmed, and a null request
                // prevents a second concurrent send.
                if (!isUpDuerServerOk && uploadSongsRequest == null) {
                    //未上传完成可以开始上传
                    uploadSongsRequest = new UploadSongsRequest(jsonReq.toString());

                    uploadSongsRequest.StartRequest(new IResponseListener() {
                        @Override
                        public void onRequestComplete(BaseResponse response) {
                            try {
                                uploadSongsRequest = null;
                                // Success needs status 200 and data parsed as
                                // UploadContactsResponse; anything else leaves the flag false, so
                                // the next startUploadSongs retries.
                                if (response.getStatus() == 200 && response.getData() != null && response.getData() instanceof UploadContactsResponse) {
                                    AppLogger.v(TAG, "音乐上传度秘Server成功");
                                    //音乐上传成功
                                    PreferenceUtil.saveBoolean(context, UploadPreferenceKeys.KEY_SONGS_UPDUEROK, true);
                                    upLoadSucess(context);
                                    isLastUpdateSuccess = true;
                                } else {
                                    AppLogger.v(TAG, "音乐上传度秘Server失败：status=" + response.getStatus() + " msg:" + response.getMsg());
                                    isLastUpdateSuccess = false;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

}
