/*
 * Builds the common fields attached to each statistics log. These are fixed platform markers and
 * the app id. They also include OS version, device brand and model from Build, and channel fields,
 * CUID and app version from the SDK config. The location's coordinate type, longitude and latitude
 * complete the set. Callers such as UploadStaticsUtil add their own type and content keys to the
 * returned object.
 */
package com.baidu.duersdk.utils;

import android.os.Build;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {

    /**
     * 统计日志的公共参数
     */
    public static JSONObject getBaseJsonData() {
        JSONObject jsonReq = new JSONObject();
        try {
            // "channel" and "city" are always sent as empty strings.
            jsonReq.put("channel", "");
            jsonReq.put("from", "android_sdk");
            jsonReq.put("appid", SdkVerifyManager.getInstance().getAppId());
            jsonReq.put("operation_system", "android");
            jsonReq.put("operation_system_version", Build.VERSION.RELEASE);
            jsonReq.put("device_brand", Build.BRAND);
            jsonReq.put("device_model", Build.MODEL);
            jsonReq.put("channel_ctag", DuerSDKImpl.getSdkConfig().getChannelCtag());
            jsonReq.put("channel_from", DuerSDKImpl.getSdkConfig().getChannelFrom());
            jsonReq.put("location_system", DuerSDKImpl.getLocation().getLocationInfo().coorType);
            jsonReq.put("cuid", DuerSDKImpl.getSdkConfig().getCUID());
            // "cuid" and "stdcuid" carry the same CUID value.
            jsonReq.put("stdcuid", DuerSDKImpl.getSdkConfig().getCUID());
            jsonReq.put("lo", DuerSDKImpl.getLocation().getLocationInfo().longitude);
            jsonReq.put("la", DuerSDKImpl.getLocation().getLocationInfo().latitude);
            jsonReq.put("city", "");
            jsonReq.put("version", DuerSDKImpl.getSdkConfig().getAppVersion());

        } catch (JSONException e) {
            // A JSONException stops filling at the failing key, so the returned object keeps only
            // the fields put before it.
            e.printStackTrace();

        } finally {
            if (jsonReq == null) {
                jsonReq = new JSONObject();
            }
        }
        return jsonReq;
    }
}
