/*
 * Builds the statistics log URL. When the SDK config is online, the fixed HTTPS host is used. When
 * it is offline, HTTP_HOST_OFFLINE_CONFIG is used if it is non-empty, and otherwise the built-in
 * offline host. In every case "/log" is appended.
 */
package com.baidu.duersdk.opensdk;

import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;

public class RobotNetconfig {
    /**
     * Public and non-final, so it can be assigned at runtime; while empty, getStaticsUrl falls
     * back to HTTP_HOST_OFFLINE.
     */
    public static String HTTP_HOST_OFFLINE_CONFIG = "";
    private static final String HTTP_HOST_OFFLINE = "http://offline-nlp.example:8206/saiya";

    private static final String HTTPS_HOST_ONLINE = "https://xiaodu.baidu.com/saiya";
    private static final String STATICS_URL = "/log";
    private static final String UPLOAD_SONGS = "/music/upload";
    private static final String UPLOAD_CONTACTS = "/phone/upload";
    public static String getStaticsUrl(){
        if(!DuerSDKImpl.getSdkConfig().getIsOffline()){
            return HTTPS_HOST_ONLINE + RobotNetconfig.STATICS_URL;
        }else {
            // A configured host value H yields H + "/log".
            if(!TextUtils.isEmpty(HTTP_HOST_OFFLINE_CONFIG)){
                return HTTP_HOST_OFFLINE_CONFIG+RobotNetconfig.STATICS_URL;
            }else {
                return HTTP_HOST_OFFLINE+RobotNetconfig.STATICS_URL;
            }
        }
    }
}
