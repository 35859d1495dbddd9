/*
 * Tests DuerKillBotService the way another app uses it. bind() wraps the service's binder so that
 * IDuerOSKillBot calls go through the generated Proxy's parcels. killBot() clears the cloud
 * server's record, calls killBot with a Callback, and pumps the main looper until the callback
 * gets a code. Tests run in name order because killBot3ServerDown stops the shared server and
 * never restarts it, so it must run last.
 */
package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;

import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.aidl.IDuerOSKillBot;
import com.baidu.duersdk.aidl.OnServerCallBack;

import cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A client in another app binds DuerKillBotService and calls killBot: the System/KillAll event goes
 * to the cloud and the client's callback gets the answer. The stand-in is stopped last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuerKillBotServiceTest {
    /**
     * Shared by the class; the last test leaves it stopped.
     */
    static CloudServer cloud;
    private DuerKillBotService service;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /** Binds the service as a remote client does: no local interface, so calls go through the Proxy's parcels. */
    private IDuerOSKillBot bind() {
        service = Robolectric.buildService(DuerKillBotService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // Because queryLocalInterface returns null, asInterface builds a Proxy; every other
        // IBinder call, transact included, is passed through to the real binder.
        return IDuerOSKillBot.Stub.asInterface((IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class},
                (p, m, a) -> "queryLocalInterface".equals(m.getName()) ? null : m.invoke(binder, a)));
    }

    static class Callback extends OnServerCallBack.Stub {
        /**
         * Stays null until onResult delivers a code.
         */
        Integer result;

        public void onResult(int code) {
            result = code;
        }
    }

    private static List<CloudServer.Received> events() {
        // Keeps only event messages, which is what a killBot call sends.
        return cloud.received().stream().filter(r -> "event".equals(r.kind())).collect(Collectors.toList());
    }

    private int killBot(IDuerOSKillBot killBot, Callback cb) throws Exception {
        cloud.clear();
        killBot.killBot(cb);
        // Waits at most 10 s. If no code arrives, unboxing the null result throws and fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (cb.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return cb.result;
    }

    @Test
    public void killBot1Accepted() throws Exception {
        // other apps bind it: the manifest exports it
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), DuerKillBotService.class), 0).exported);
        IDuerOSKillBot killBot = bind();
        Callback cb = new Callback();
        assertEquals(0, killBot(killBot, cb));

        List<CloudServer.Received> got = events();
        assertEquals(1, got.size());
        // The event header names System/KillAll with a fixed message_id.
        assertEquals(Map.of("namespace", "System", "name", "KillAll", "message_id", "messageId"),
                ((Map<?, ?>) got.get(0).field("device_event")).get("header"));
        assertEquals(Map.of("AudioPlayer", Map.of(), "System", Map.of()), got.get(0).field("device_interface"));

        // The client's callback stays registered in this list after killBot until
        // unRegisterCallBack removes it.
        RemoteCallbackList<?> callbacks = ReflectionHelpers.getField(service, "remoteCallbackList");
        assertEquals(1, callbacks.getRegisteredCallbackCount());
        killBot.unRegisterCallBack(cb);
        assertEquals(0, callbacks.getRegisteredCallbackCount());
    }

    @Test
    public void killBot2Refused() throws Exception {
        // Chat status 1 makes the server refuse. The event is still sent once, and the client gets
        // -1.
        cloud.setChatStatus(1);
        try {
            assertEquals(-1, killBot(bind(), new Callback()));
            assertEquals(1, events().size());
        } finally {
            cloud.setChatStatus(0);
        }
    }

    @Test
    public void killBot3ServerDown() throws Exception {
        // With no server the send fails and the client also gets -1.
        cloud.stop();
        assertEquals(-1, killBot(bind(), new Callback()));
    }
}
