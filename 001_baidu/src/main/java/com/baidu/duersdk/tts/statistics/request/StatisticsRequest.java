/*
 * Sends a statistics JSON string as the body of a non-GET request to a "/log" endpoint whose host
 * depends on whether the SDK is configured as offline, and parses the reply with StatisticsParser.
 */
package com.baidu.duersdk.tts.statistics.request;

import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.tts.statistics.parser.StatisticsParser;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;

public class StatisticsRequest extends NewAbstractRequester {

    private String jsonObject;

    private static final String STATICS_URL = "/log";

    private static final String HTTPS_HOST_ONLINE = "https://stats-online.example/saiya";

    private static final String HTTP_HOST_OFFLINE = "http://stats-offline.example:8206/saiya";

    /**
     * Public and mutable so other code can redirect offline uploads; an empty value falls back to
     * HTTP_HOST_OFFLINE.
     */
    public static String HTTP_HOST_OFFLINE_CONFIG = "";

    public StatisticsRequest( String json ) {
        this.jsonObject = json;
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
        final RobotParentRequestData robotRequestData = new RobotParentRequestData(getStaticsUrl());
        robotRequestData.setGet(false);
        // The body is the JSON text encoded with the platform default charset.
        robotRequestData.setBody(jsonObject.getBytes());
        return robotRequestData;
    }

    /**
     * 获取统计地址,兼容离线和在线
     * @return String
     */
    public static String getStaticsUrl() {
        if (!DuerSDKImpl.getSdkConfig().getIsOffline()) {
            return HTTPS_HOST_ONLINE + STATICS_URL;
        }else {
            if (!TextUtils.isEmpty(HTTP_HOST_OFFLINE_CONFIG))
                return HTTP_HOST_OFFLINE_CONFIG + STATICS_URL;
            else
                return HTTP_HOST_OFFLINE + STATICS_URL;
        }
    }

}
