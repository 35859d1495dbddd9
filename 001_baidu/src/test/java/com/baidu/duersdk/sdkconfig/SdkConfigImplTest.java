/*
 * Checks the default online URLs first. It then writes the offline settings file pointing at a
 * local CloudServer and initializes the SDK in the core process. Every URL getter and the shared
 * host must then name that server. Finally the test polls until the stored contacts upload and its
 * status log have reached the server. The settings file is deleted after each test, so the next
 * SdkConfigImpl reads the defaults again.
 */
package com.baidu.duersdk.sdkconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.duersdk.opensdk.AppConfig;
import com.baidu.duersdk.opensdk.RobotNetconfig;
import com.baidu.duersdk.tts.statistics.request.StatisticsRequest;
import com.baidu.duersdk.upload.UploadPreferenceKeys;
import com.baidu.duersdk.utils.PreferenceUtil;

import cloud.CloudServer;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app's own setting sdcard/baidu/duersdk/sdkconfig.txt switches chat, registration, history,
 * uploads and statistics to the offline server; without it they go to the online host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkConfigImplTest {
    /**
     * A relative path, so it resolves against the test's working directory.
     */
    private final File config = new File("sdcard/baidu/duersdk/sdkconfig.txt");

    @After
    public void deleteConfig() {
        config.delete();
    }

    @Test
    public void offlineSettingSwitchesTheUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Checked before the settings file exists, so these are the built-in online URLs.
        assertEquals("https://xiaodu.baidu.com/saiya", new SdkConfigImpl(context).getSendMessageUrl());
        assertEquals("https://xiaodu.baidu.com/saiya/sdk/regist", new SdkConfigImpl(context).getSdkRegistUrl());

        CloudServer cloud = CloudServer.start(0);
        try {
            config.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(config)) {
                // JSON with appOffline as the string "true" and the server's base URL as
                // appOfflineUrl.
                out.write("{\"appOffline\":\"true\",\"appOfflineUrl\":\"" + cloud.baseUrl() + "\"}");
            }
            // the core process has contacts left to upload: it sends them while the SDK loads
            ShadowApplication.setProcessName(AppConfig.SDK_CORE_PROCESS);
            // The stored list that the server must receive unchanged, as asserted below.
            PreferenceUtil.saveStringEncrypt(context, UploadPreferenceKeys.KEY_CONTACT, "[{\"name\":\"Zhang San\"}]");
            // The settings file and process name must be in place before this call, since the URL
            // assertions right after it expect the offline server.
            DuerSDKImpl.getInstance().initSDK(context);
            String base = cloud.baseUrl();
            assertEquals(base, DuerSDKImpl.getSdkConfig().getSendMessageUrl());
            assertEquals(base + "/sdk/regist", DuerSDKImpl.getSdkConfig().getSdkRegistUrl());
            assertEquals(base, RobotNetConfig.host);
            assertEquals(base + "/log", RobotNetconfig.getStaticsUrl());
            assertEquals(base + "/log", StatisticsRequest.getStaticsUrl());

            // Polls for up to 10 s, idling the main looper each round so work posted there runs.
            // Two received requests end the wait early.
            long end = System.currentTimeMillis() + 10000;
            while (cloud.received().size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The contacts request is expected first and the status log second.
            assertEquals("contacts", cloud.received().get(0).kind());
            assertEquals("[{\"name\":\"Zhang San\"}]", cloud.received().get(0).plain());
            // the upload's status log (type 114)
            assertEquals(114, ((Number) cloud.received().get(1).field("type")).intValue());
        } finally {
            // Runs in finally, so the server stops even when an assertion fails.
            cloud.stop();
        }
    }
}
