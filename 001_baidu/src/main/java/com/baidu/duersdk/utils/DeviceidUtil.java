/*
 * Builds the device id sent with an app's requests: ids longer than 47 characters are replaced by
 * their MD5 digest, then a non-empty appid is prefixed with an underscore, so appid "a1" and id
 * "abc" give "a1_abc".
 */
package com.baidu.duersdk.utils;

import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;

/**
 * @desc deviceid util
 */
public class DeviceidUtil {

    public static String getDeviceid(String deviceid, String appid) {
        String deviceid32 = deviceid;
        try {
            // 长度超过47位的deviceid用MD5压缩
            if (!TextUtils.isEmpty(deviceid32) && deviceid32.length() > 47) {
                deviceid32 = MD5Util.toMd5(deviceid32.getBytes(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(appid)) {
            deviceid32 = appid + "_" + deviceid32;
        }
        return deviceid32;
    }
}
