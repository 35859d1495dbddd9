/*
 * Keeps a registry of app entries (appid, deviceid, appkey) as a JSON array string in preferences,
 * adding each appid once and returning the whole list on request. updateUploadAppInfo reads,
 * appends to and writes back the array under the same key that getAllAppName parses, and both fall
 * back to "[]" when nothing is stored. A separate encrypted preference holds the current app name.
 */
package com.baidu.duersdk.upload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadAppNameUtil {

    /**
     * Entries are matched by appid only, so the first stored deviceid and appkey for an appid are
     * kept and later values for it are ignored; an empty appid changes nothing.
     */
    public static void updateUploadAppInfo(Context context, String appid, String appkey, String deviceid) {
        try {
            //所有上传的appname信息
            String appNameJsonString = PreferenceUtil.getString(context,
                    "com.baidu.duersdk.opensdk.upload.KEY_ALLUPLOADAPP", "[]");
            if (!TextUtils.isEmpty(appid)) {
                JSONArray appNameJsonArray = new JSONArray(appNameJsonString);
                boolean isHave = false;
                for (int i = 0; i < appNameJsonArray.length(); i++) {
                    JSONObject appNameInfo = appNameJsonArray.getJSONObject(i);
                    String tempappid = appNameInfo.optString("appid");
                    if (appid.equals(tempappid)) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    JSONObject appNameInfo = new JSONObject();
                    appNameInfo.put("appid", appid);
                    appNameInfo.put("deviceid", deviceid);
                    appNameInfo.put("appkey", appkey);
                    appNameJsonArray.put(appNameInfo);

                    PreferenceUtil.saveString(context, "com.baidu.duersdk.opensdk.upload.KEY_ALLUPLOADAPP",
                            appNameJsonArray.toString());
                }
            }
        } catch (Exception e) {
            // A stored string that does not parse as a JSON array is only logged, and nothing is
            // written.
            e.printStackTrace();
        }
    }

    public static JSONArray getAllAppName(Context context) {
        JSONArray appNameJsonArray;
        try {
            String appNameJsonString = PreferenceUtil.getString(context,
                    "com.baidu.duersdk.opensdk.upload.KEY_ALLUPLOADAPP", "[]");
            //保证appNameJsonArray有数据
            appNameJsonArray = new JSONArray(appNameJsonString);

        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable stored value yields an empty array, so callers never receive null.
            appNameJsonArray = new JSONArray();
        }
        return appNameJsonArray;
    }

    /**
     * 用户上传联系人时，所留下的appname
     * @param context
     * @return
     */
    public static String getCurrentAppName(Context context) {
        String currentAppName = PreferenceUtil.getStringEncrypt(context,
                "com.baidu.duersdk.opensdk.upload.KEY_UPLOADCONTACTAPPNAME", "");
        return currentAppName;
    }
}
