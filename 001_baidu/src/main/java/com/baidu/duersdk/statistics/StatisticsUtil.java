/*
 * Uploads statistics records to the statistics endpoint. Each upload method adds the current
 * network type to the caller's JSON, nests it under "content" in a base envelope built by
 * getBaseJsonData, and tags it with a record type. The envelope covers app, device, channel and
 * location fields. The record is then sent as a StatisticsRequest whose response is ignored. Each
 * call reads configuration and location from DuerSDKImpl, and any exception along the way is
 * caught and printed, so a failed upload is dropped without notice.
 */
package com.baidu.duersdk.statistics;

import android.content.Context;
import android.os.Build;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.statistics.http.request.StatisticsRequest;
import com.baidu.duersdk.utils.NetWorkUtil;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {

    private static StatisticsUtil shareInstance = null;

    private Context context;

    /**
     * The instance is created once under the class lock. Later calls return that same instance and
     * ignore their context argument.
     */
    public static synchronized StatisticsUtil getInstance(Context context) {
        if (shareInstance == null) {
            shareInstance = new StatisticsUtil(context);
        }
        return shareInstance;
    }

    private StatisticsUtil(Context context) {
        // Keeps the application context rather than the caller's, so holding the singleton does
        // not retain an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 日志 type 105
     *
     * @param content
     */
    public void uploadLog(JSONObject content) {
        try {
            // Mutates the caller's object: the network type is written into content itself before
            // it is wrapped.
            content.put("network_type", NetWorkUtil.netState(DuerSDKImpl.getInstance().getmContext()));
            JSONObject obj = getBaseJsonData();
            obj.put("content", content);
            obj.put("type", 105);
            // The envelope is serialized to a string here, so later changes to content do not
            // reach this request.
            StatisticsRequest request = new StatisticsRequest(obj.toString());
            request.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse baseResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志 type 106
     *
     * @param content
     */
    public void uploadLog106(JSONObject content) {
        try {
            content.put("network_type", NetWorkUtil.netState(DuerSDKImpl.getInstance().getmContext()));
            JSONObject obj = getBaseJsonData();
            obj.put("content", content);
            // Only this type value differs from uploadLog.
            obj.put("type", 106);
            StatisticsRequest request = new StatisticsRequest(obj.toString());
            request.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse baseResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fields shared by both upload types. A JSONException stops filling at the failing
     * field and returns what was added so far. Other runtime exceptions propagate to the upload
     * method, which catches them.
     */
    private JSONObject getBaseJsonData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("channel", "");
            obj.put("from", "android_sdk");
            obj.put("appid", DuerSDKImpl.getSdkConfig().getAppId());
            obj.put("operation_system", "android");
            obj.put("operation_system_version", android.os.Build.VERSION.RELEASE);
            obj.put("device_brand", android.os.Build.BRAND);
            obj.put("device_model", android.os.Build.MODEL);
            obj.put("channel_ctag", DuerSDKImpl.getSdkConfig().getChannelCtag());
            obj.put("channel_from", DuerSDKImpl.getSdkConfig().getChannelFrom());
            obj.put("location_system", DuerSDKImpl.getLocation().getLocationInfo().coorType);
            obj.put("cuid", DuerSDKImpl.getSdkConfig().getCUID(DuerSDKImpl.getSdkConfig().getAppId()));
            obj.put("stdcuid", DuerSDKImpl.getSdkConfig().getCUID(DuerSDKImpl.getSdkConfig().getAppId()));
            obj.put("lo", DuerSDKImpl.getLocation().getLocationInfo().longitude);
            obj.put("la", DuerSDKImpl.getLocation().getLocationInfo().latitude);
            obj.put("city", "");
            obj.put("version", DuerSDKImpl.getSdkConfig().getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (obj == null) {
                obj = new JSONObject();
            }
        }
        return obj;
    }
}
