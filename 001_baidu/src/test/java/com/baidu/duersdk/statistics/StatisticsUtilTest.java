/*
 * Starts the offline cloud server once for the class, then uploads one type-106 log through
 * StatisticsUtil. It polls until a request of kind log arrives, then checks the request's path,
 * its type, the device fields shared by all logs, and the content object.
 */
package com.baidu.duersdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.baidu.duersdk.OfflineSetting;

import cloud.CloudServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The type-106 log (a recognition error) reaches the statistics endpoint with the shared fields.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {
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
    public void errorLogReachesTheServer() throws Exception {
        // The three error fields go in as JSON strings, and the content expected below gains
        // network_type as well.
        StatisticsUtil.getInstance(RuntimeEnvironment.getApplication())
                .uploadLog106(new JSONObject().put("errortype", "2").put("errorcode", "1").put("errordesc", ""));
        // Idles the main looper every 20 ms for up to 10 s, so work posted there can run until a
        // log request shows up.
        long end = System.currentTimeMillis() + 10000;
        while (cloud.received().stream().noneMatch(r -> r.kind().equals("log")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // get() throws if the loop timed out without a log, which fails the test here.
        CloudServer.Received log = cloud.received().stream().filter(r -> r.kind().equals("log")).findFirst().get();
        assertTrue(log.path().endsWith("/saiya/log"));
        assertEquals(106, ((Number) log.field("type")).intValue());
        assertEquals("android_sdk", log.field("from"));
        assertEquals("YOUR_APP_ID", log.field("appid"));
        assertEquals("android", log.field("operation_system"));
        assertEquals(Build.VERSION.RELEASE, log.field("operation_system_version"));
        // cuid starts with the app id and an underscore, and the same value is sent again as
        // stdcuid.
        assertTrue(((String) log.field("cuid")).startsWith("YOUR_APP_ID_"));
        assertEquals(log.field("cuid"), log.field("stdcuid"));
        assertEquals("wgs84", log.field("location_system"));
        // The content keeps the given fields unchanged and adds network_type mobile.
        assertEquals(Map.of("errortype", "2", "errorcode", "1", "errordesc", "", "network_type", "mobile"), log.field("content"));
    }
}
