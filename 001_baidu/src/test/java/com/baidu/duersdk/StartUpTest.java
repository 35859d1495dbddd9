package com.baidu.duersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.duersdk.sdkconfig.SdkConfigImpl;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.statusevent.StatusEventInterface;
import com.baidu.duersdk.upload.UploadImpl;
import com.baidu.duersdk.utils.PreferenceUtil;

import cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts: SDKApplication.onCreate has run in the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    @Test
    public void applicationStartsTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the stored credentials through the encrypted-preference accessor. The "" default
        // makes the assertion fail when start-up saved nothing.
        assertEquals("YOUR_APP_ID", PreferenceUtil.getStringEncrypt(context, SdkVerifyManager.SAVE_APPID, ""));
        assertEquals("YOUR_APP_KEY", PreferenceUtil.getStringEncrypt(context, SdkVerifyManager.SAVE_APPKEY, ""));
        assertTrue(DuerSDKImpl.getSdkConfig() instanceof SdkConfigImpl);
        // the loader is re-entrant: the UploadImpl constructor asks it for the settings
        assertTrue(DuerSDKFactory.getDuerSDK().getUpload() instanceof UploadImpl);
        assertEquals(cloud.baseUrl(), DuerSDKImpl.getSdkConfig().getSendMessageUrl());

        long end = System.currentTimeMillis() + 10000;
        while (cloud.received().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If nothing arrived in time, get(0) throws and fails the test.
        CloudServer.Received regist = cloud.received().get(0);
        assertEquals("regist", regist.kind());
        assertEquals("YOUR_APP_ID", regist.field("appid"));

        // Start-up must have replaced the default uncaught-exception handler with one from the
        // com.baidu.crabsdk package.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.baidu.crabsdk."));
        StatusEventInterface statusEvent = DuerSDKFactory.getDuerSDK().getStatusEvent();
        assertNotNull(statusEvent.getAudioPlayer());
        assertNotNull(statusEvent.getSystem());
    }

    @Test
    public void registrationIsRefused() throws Exception {
        // Array slots let the anonymous callback hand back results, with [0] for the status code
        // and [1] for the message. Success stores 1300, so the wait ends then too and the
        // assertion below fails.
        final Object[] outcome = new Object[2];
        DuerSDKFactory.getDuerSDK().registSDK("YOUR_APP_ID", "YOUR_APP_KEY", new SdkVerifyManager.VerifyCallBack() {
            public void onSucess() {
                outcome[0] = 1300;
            }

            public void onFailure(int statusCode, String msg) {
                outcome[0] = statusCode;
                outcome[1] = msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(CloudServer.STATUS_UNREGISTERED, outcome[0]);
        assertEquals("app YOUR_APP_ID is not registered", outcome[1]);
    }
}
