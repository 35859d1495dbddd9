/*
 * Builds the HTTP request that sends an already-serialized statistics JSON string as a raw body.
 * The three overrides supply a StatisticsParser, the BODY request type, and the send data.
 * createSendData targets the URL from getStaticsUrl, which picks the host from the SDK's offline
 * flag each time it is called. HTTP_HOST_OFFLINE_CONFIG is public and mutable, so setting it
 * before a request builds its data changes where offline traffic goes.
 */
package com.baidu.duersdk.upload.statistics.http.request;

import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.statistics.http.parser.StatisticsParser;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;

public class UploadStatusRequest extends NewAbstractRequester {


    private static final String HTTPS_HOST_ONLINE = "https://stats.example/saiya";
    private static final String HTTP_HOST_OFFLINE = "http://stats-test.example:8206/saiya";
    private static final String STATICS_URL = "/log";
    /**
     * Empty by default, which makes offline requests fall back to HTTP_HOST_OFFLINE.
     */
    public static String HTTP_HOST_OFFLINE_CONFIG = "";
    /**
     * JSON text that createSendData sends unchanged as the body.
     */
    private String jsonObject;

    public UploadStatusRequest(String jsonObject) {
        this.jsonObject = jsonObject;
    }


    @Override
    protected AbstractParser createParser() {
        return new StatisticsParser();
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.BODY;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(getStaticsUrl());
        // Turns off GET so the JSON travels in the request body rather than the URL.
        data.setGet(false);
        // String.getBytes() encodes with the platform default charset.
        data.setBody(jsonObject.getBytes());
        return data;
    }

    /**
     * Online always uses the HTTPS host; offline prefers a non-empty HTTP_HOST_OFFLINE_CONFIG,
     * else HTTP_HOST_OFFLINE.
     */
    public static String getStaticsUrl() {
        String url;
        if (!DuerSDKImpl.getSdkConfig().getIsOffline()) {
            url = HTTPS_HOST_ONLINE + STATICS_URL;
        } else {
            if (!TextUtils.isEmpty(HTTP_HOST_OFFLINE_CONFIG)) {
                url = HTTP_HOST_OFFLINE_CONFIG + STATICS_URL;
            } else {
                url = HTTP_HOST_OFFLINE + STATICS_URL;
            }
        }
        return url;
    }
}
