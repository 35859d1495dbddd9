/*
 * Settings module that reads the identity from SdkVerifyManager and stored preferences, and the
 * version from the package manager. It keeps the offline switch and the offline URL in memory.
 * setOfflineServerUrl also writes the URL into the static hosts used by the chat, upload and
 * statistics requests, so it affects every later request, not only this object's getters. The send
 * and register URLs are chosen from isOffline on each call.
 */
package com.baidu.duersdk.sdkconfig;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.duersdk.opensdk.AppConfig;
import com.baidu.duersdk.opensdk.RobotNetconfig;
import com.baidu.duersdk.opensdk.SDKPreferencesKeys;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.tts.statistics.request.StatisticsRequest;
import com.baidu.duersdk.upload.statistics.http.request.UploadStatusRequest;
import com.baidu.duersdk.utils.DeviceidUtil;
import com.baidu.duersdk.utils.PreferenceUtil;

/**
 * Settings of this app. Offline mode (sdkconfig.txt: appOffline, appOfflineUrl) sends the chat and
 * the registration to the offline server instead of the online host.
 */
public class SdkConfigImpl implements SdkConfigInterface {
    private static final String SDK_REGIST_URL = "/sdk/regist";
    private final Context mContext;
    /**
     * Both values live only in this object and start as online with an empty offline URL, so they
     * reset whenever the module is rebuilt.
     */
    private boolean isOffline = false;
    private String offlineServerUrl = "";

    public SdkConfigImpl(Context context) {
        mContext = context;
    }

    @Override
    public String getAppId() {
        return SdkVerifyManager.getInstance().getAppId();
    }

    @Override
    public String getAppKey() {
        return SdkVerifyManager.getInstance().getAppKey();
    }

    /**
     * The device id the client handed in, else the device's own id.
     */
    @Override
    public String getCUID() {
        String cuid = PreferenceUtil.getStringEncrypt(mContext, SDKPreferencesKeys.KEY_CUID, "");
        if (TextUtils.isEmpty(cuid)) {
            // Falls back to the system ANDROID_ID when no value was stored or the stored value is
            // empty.
            cuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null: a missing id gives an empty string.
        return cuid == null ? "" : cuid;
    }

    @Override
    public String getCUID(String appId) {
        return DeviceidUtil.getDeviceid(getCUID(), appId);
    }

    @Override
    public String getAppVersion() {
        try {
            // versionName can be null, and a missing package throws; both cases give an empty
            // string.
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getBoxVersion() {
        return "";
    }

    @Override
    public String getChannelCtag() {
        return "";
    }

    @Override
    public String getChannelFrom() {
        return "";
    }

    @Override
    public String getFromClient() {
        return "";
    }

    @Override
    public String getExtendUserAgent() {
        return "";
    }

    @Override
    public String getOperationSystem() {
        return "android";
    }

    @Override
    public String getSdkWithUi() {
        return "NO";
    }

    @Override
    public boolean getIsOffline() {
        return isOffline;
    }

    @Override
    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    @Override
    public void setOfflineServerUrl(String url) {
        // A null URL is stored as an empty string.
        offlineServerUrl = url == null ? "" : url;
        // The chat history, upload and statistics hosts follow the same setting.
        RobotNetConfig.host = offlineServerUrl;
        RobotNetconfig.HTTP_HOST_OFFLINE_CONFIG = offlineServerUrl;
        UploadStatusRequest.HTTP_HOST_OFFLINE_CONFIG = offlineServerUrl;
        StatisticsRequest.HTTP_HOST_OFFLINE_CONFIG = offlineServerUrl;
    }

    @Override
    public String getSendMessageUrl() {
        // setOfflineServerUrl also overwrites RobotNetConfig.host, so once it has run, both
        // branches give the same URL.
        return isOffline ? offlineServerUrl : RobotNetConfig.host;
    }

    @Override
    public String getSdkRegistUrl() {
        // Example: offline with URL U gives U + "/sdk/regist"; online gives the current host
        // followed by the same path.
        return (isOffline ? offlineServerUrl : RobotNetConfig.host) + SDK_REGIST_URL;
    }

    @Override
    public String getRuntimeProcessName() {
        return AppConfig.SDK_CORE_PROCESS;
    }

    @Override
    public boolean getIsTTSOffline() {
        return false;
    }

    @Override
    public boolean getIsTTSUserDuerVoice() {
        return false;
    }

    @Override
    public boolean isNeedDataBase() {
        return false;
    }

    @Override
    public void destory() {
    }

    @Override
    public boolean isAvailable() {
        // Returning true, unlike the fallback module, marks this as a working settings source.
        return true;
    }
}
