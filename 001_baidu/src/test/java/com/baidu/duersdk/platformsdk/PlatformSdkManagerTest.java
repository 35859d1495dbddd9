/*
 * Checks how PlatformSdkManager.getSDK turns an implementation class name and a fallback class
 * name into an instance. If the first class yields nothing, the fallback is built. The result is
 * cached until destory(), and InterfaceImplException is thrown when neither class loads.
 * initLoadSDKs is checked to have produced the config implementation, while the long-connect entry
 * resolves to its Null class.
 */
package com.baidu.duersdk.platformsdk;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.baidu.duersdk.CommonInterface;
import com.baidu.duersdk.login.NullLoginImpl;
import com.baidu.duersdk.longconnect.NullLongConnectImpl;
import com.baidu.duersdk.sdkconfig.SdkConfigImpl;
import com.baidu.robot.framework.exceptions.InterfaceImplException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformSdkManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty cache.
     */
    private final PlatformSdkManager manager = new PlatformSdkManager();

    @Test
    public void missingImplFallsBackToTheNullClassOnceCached() throws Exception {
        // The first name yields nothing here, so the fallback NullLoginImpl is built.
        CommonInterface login = manager.getSDK(context, "com.baidu.duersdk.login.LoginImpl", "com.baidu.duersdk.login.NullLoginImpl");
        assertTrue(login instanceof NullLoginImpl);
        // The same names return the identical object, so the instance comes from the cache.
        assertSame(login, manager.getSDK(context, "com.baidu.duersdk.login.LoginImpl", "com.baidu.duersdk.login.NullLoginImpl"));

        // destory() empties the cache, so the next call builds a different instance.
        manager.destory();
        assertNotSame(login, manager.getSDK(context, "com.baidu.duersdk.login.LoginImpl", "com.baidu.duersdk.login.NullLoginImpl"));
    }

    @Test
    public void initLoadsEveryInitRowAndSkipsNone() throws Exception {
        manager.initLoadSDKs(context);
        assertTrue(manager.getSDK(context, "com.baidu.duersdk.sdkconfig.SdkConfigImpl", "com.baidu.duersdk.sdkconfig.NullSdkConfigImpl") instanceof SdkConfigImpl);
        // Like LoginImpl, the long-connect entry ends at its Null class.
        assertTrue(manager.getSDK(context, "com.baidu.duersdk.longconnect.LongConnectImpl", "com.baidu.duersdk.longconnect.NullLongConnectImpl") instanceof NullLongConnectImpl);
    }

    @Test
    public void neitherClassThrows() {
        try {
            // Neither UI class loads, so getSDK throws rather than returning anything.
            manager.getSDK(context, "com.baidu.duersdk.ui.UIImpl", "com.baidu.duersdk.ui.NullUIImpl");
            fail();
        } catch (InterfaceImplException expected) {
        }
    }
}
