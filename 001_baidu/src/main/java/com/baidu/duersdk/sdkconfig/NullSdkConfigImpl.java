/*
 * Fallback settings module, built by the loader when the real one cannot be made. Every string
 * getter returns an empty string and every boolean getter returns false. Both setters ignore their
 * argument, so the object holds no state.
 */
package com.baidu.duersdk.sdkconfig;

import android.content.Context;

/**
 * Fallback settings: empty strings and every switch off.
 */
public class NullSdkConfigImpl implements SdkConfigInterface {
    /**
     * This Context constructor must stay, since the loader creates modules only through it.
     */
    public NullSdkConfigImpl(Context context) {
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getCUID() {
        return "";
    }

    @Override
    public String getCUID(String appId) {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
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
        return "";
    }

    @Override
    public String getSdkWithUi() {
        return "";
    }

    @Override
    public boolean getIsOffline() {
        return false;
    }

    /**
     * The argument is ignored, so getIsOffline stays false after any call.
     */
    @Override
    public void setIsOffline(boolean isOffline) {
    }

    @Override
    public void setOfflineServerUrl(String url) {
    }

    /**
     * Both URL getters return an empty string, with no path appended.
     */
    @Override
    public String getSendMessageUrl() {
        return "";
    }

    @Override
    public String getSdkRegistUrl() {
        return "";
    }

    @Override
    public String getRuntimeProcessName() {
        return "";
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
        // Returning false lets callers tell this fallback from a working settings module.
        return false;
    }
}
