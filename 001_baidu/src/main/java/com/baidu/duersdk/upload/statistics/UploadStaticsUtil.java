/*
 * Records when contacts were last inserted and reports a contact-upload status event to the
 * statistics server. saveLastInsertTime and getLastInsertTime share one long preference under a
 * fixed key. A caller can pass the stored value to startUploadStatus as lastinserttime. That
 * method puts the four upload fields in a "content" object, adds it to the shared statistics base
 * fields with type 114, and posts the result through UploadStatusRequest.
 */
package com.baidu.duersdk.upload.statistics;

import android.content.Context;

import com.baidu.duersdk.upload.statistics.http.request.UploadStatusRequest;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.StatisticsUtil;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;

import org.json.JSONObject;

public class UploadStaticsUtil {

    /**
     * Stores the current wall-clock time in milliseconds and overwrites any earlier value under
     * the same key.
     */
    public static void saveLastInsertTime(Context context) {
        long time = System.currentTimeMillis();
        PreferenceUtil.saveLong(context, "com.baidu.duersdk.opensdk.KEY_LASTINSERTTIME",
                time);
    }

    /**
     * Returns 0 when nothing has been saved yet, so callers can tell that no insert time was ever
     * recorded.
     */
    public static long getLastInsertTime(Context context) {
        return PreferenceUtil.getLong(context, "com.baidu.duersdk.opensdk.KEY_LASTINSERTTIME", 0);
    }

    /**
     * 上报联系人上传状态，content 中包含 lastinserttime、uploadstate、uploadtime、contactlen
     */
    public static void startUploadStatus(long lastinserttime,long uploadtime,int uploadstate, int contactlen,Context context) {
        // Any failure while building the JSON or starting the request is caught and printed, so
        // the caller gets no error signal.
        try {

            JSONObject baseLogJson =  StatisticsUtil.getBaseJsonData();
            JSONObject contentLog = new JSONObject();
            contentLog.put("lastinserttime", lastinserttime);
            contentLog.put("uploadstate", uploadstate);
            contentLog.put("uploadtime", uploadtime);
            contentLog.put("contactlen", contactlen);
            baseLogJson.put("type", 114);
            baseLogJson.put("content", contentLog);
            UploadStatusRequest request = new UploadStatusRequest(baseLogJson.toString());
            request.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse response) {

                }
                                 }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
