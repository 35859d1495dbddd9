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
import com.baidu.duersdk.utils.PreferenceUtil;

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
    static String base;

    @BeforeClass
    public static void setUpServer() throws Exception {
        base = OfflineServer.start();
    }

    @AfterClass
    public static void tearDownServer() {
        OfflineServer.stop();
    }

    @Test
    public void applicationStartsTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("YOUR_APP_ID", PreferenceUtil.getStringEncrypt(context, SdkVerifyManager.SAVE_APPID, ""));
        assertEquals("YOUR_APP_KEY", PreferenceUtil.getStringEncrypt(context, SdkVerifyManager.SAVE_APPKEY, ""));
        assertTrue(DuerSDKImpl.getSdkConfig() instanceof SdkConfigImpl);
        assertEquals(base, DuerSDKImpl.getSdkConfig().getSendMessageUrl());

        long end = System.currentTimeMillis() + 10000;
        while (!OfflineServer.requests.contains("POST /saiya/sdk/regist") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(OfflineServer.requests.toString(), OfflineServer.requests.contains("POST /saiya/sdk/regist"));

        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.baidu.crabsdk."));
        StatusEventInterface statusEvent = DuerSDKFactory.getDuerSDK().getStatusEvent();
        assertNotNull(statusEvent.getAudioPlayer());
        assertNotNull(statusEvent.getSystem());
    }
}
