package com.baidu.duersdk.sdkconfig;

import com.baidu.duersdk.CommonInterface;

/**
 * SDK settings: identity, channel strings, server URLs and mode switches.
 */
public interface SdkConfigInterface extends CommonInterface {
    String getAppId();

    String getAppKey();

    String getCUID();

    /**
     * The CUID bound to one app id.
     */
    String getCUID(String appId);

    String getAppVersion();

    String getBoxVersion();

    String getChannelCtag();

    String getChannelFrom();

    String getFromClient();

    String getExtendUserAgent();

    String getOperationSystem();

    /**
     * YES/NO
     */
    String getSdkWithUi();

    boolean getIsOffline();

    void setIsOffline(boolean isOffline);

    void setOfflineServerUrl(String url);

    String getSendMessageUrl();

    String getSdkRegistUrl();

    /**
     * The process in which uploads run.
     */
    String getRuntimeProcessName();

    boolean getIsTTSOffline();

    boolean getIsTTSUserDuerVoice();

    boolean isNeedDataBase();
}
