package com.baidu.duersdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cloud.CloudServer;
import host.Start;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * The speech app's start: the cloud stand-in on a free port of this machine, the app's own setting
 * (sdkconfig.txt under the working directory) pointed at it, then the start of host.Start.
 */
public class StartWithCloud extends Start {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = OfflineSetting.start().printTo(System.out);
    }

    @After
    public void waitForTheCloud() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (cloud.received().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
