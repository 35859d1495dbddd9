package com.baidu.duersdk.sdkconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.duersdk.opensdk.RobotNetconfig;
import com.baidu.duersdk.tts.statistics.request.StatisticsRequest;
import com.baidu.duersdk.upload.statistics.http.request.UploadStatusRequest;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own setting sdcard/baidu/duersdk/sdkconfig.txt switches chat, registration, history
 * and statistics to the offline server; without it they go to the online host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkConfigImplTest {
    private final File config = new File("sdcard/baidu/duersdk/sdkconfig.txt");

    @After
    public void deleteConfig() {
        config.delete();
    }

    @Test
    public void offlineSettingSwitchesTheUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://xiaodu.baidu.com/saiya", new SdkConfigImpl(context).getSendMessageUrl());
        assertEquals("https://xiaodu.baidu.com/saiya/sdk/regist", new SdkConfigImpl(context).getSdkRegistUrl());

        config.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(config)) {
            out.write("{\"appOffline\":\"true\",\"appOfflineUrl\":\"http://localhost:8206/saiya\"}");
        }
        DuerSDKImpl.getInstance().initSDK(context);
        assertEquals("http://localhost:8206/saiya", DuerSDKImpl.getSdkConfig().getSendMessageUrl());
        assertEquals("http://localhost:8206/saiya/sdk/regist", DuerSDKImpl.getSdkConfig().getSdkRegistUrl());
        assertEquals("http://localhost:8206/saiya", RobotNetConfig.host);
        assertEquals("http://localhost:8206/saiya/log", RobotNetconfig.getStaticsUrl());
        assertEquals("http://localhost:8206/saiya/log", StatisticsRequest.getStaticsUrl());
        assertEquals("http://localhost:8206/saiya/log", UploadStatusRequest.getStaticsUrl());
    }
}
