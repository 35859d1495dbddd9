/*
 * Sends device events through the status-event handlers and checks the request body the offline
 * cloud server records. send() clears the server and runs one handler call with a listener that
 * stores its result code. It idles the main looper until that code comes back, then returns the
 * single event request's body as nested maps. part() digs one section out of that body. The tests
 * cover AudioPlayer, System, Speaker, Alerts and a custom event, checking header names, payloads
 * and device_status sections.
 */
package com.baidu.duersdk.statusevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.statusevent.clientimpl.AlertsImpl;
import com.baidu.duersdk.statusevent.clientimpl.CustomImpl;
import com.baidu.duersdk.statusevent.clientimpl.SpeakerImpl;
import com.baidu.duersdk.statusevent.clientinterface.SystemInterface;
import com.baidu.duersdk.statusevent.model.event.AlertEvent;
import com.baidu.duersdk.statusevent.model.event.AudioPlayerEvent;
import com.baidu.duersdk.statusevent.model.event.SpeakerEvent;
import com.baidu.duersdk.statusevent.model.status.AlertStatus;
import com.baidu.duersdk.statusevent.model.status.AudioPlayerStatus;
import com.baidu.duersdk.statusevent.model.status.SpeakerStatus;

import cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Device events from the handlers the app registers at start-up (AudioPlayer, System) and from the
 * others, as the cloud receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusEventTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        // Shared by all tests, so send() clears it before each call to count only that call's
        // request.
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /** Runs one handler call and returns the body of the event request the cloud got; the listener got 0. */
    private static Map<?, ?> send(Consumer<StatusEventLisener> call) throws Exception {
        cloud.clear();
        // A one-element array lets the lambda write the code back. null means no answer has
        // arrived yet.
        Integer[] code = {null};
        call.accept(c -> code[0] = c);
        long end = System.currentTimeMillis() + 10000;
        while (code[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout leaves null and fails here, and any code other than 0 fails too.
        assertEquals(Integer.valueOf(0), code[0]);
        List<CloudServer.Received> events = cloud.received().stream().filter(r -> "event".equals(r.kind())).toList();
        // Exactly one event request must come from each handler call.
        assertEquals(1, events.size());
        return (Map<?, ?>) events.get(0).body();
    }

    private static Map<?, ?> part(Map<?, ?> body, String event, String part) {
        // Each level is itself a map. For example, part(body, "device_event", "header") returns
        // the header map holding namespace, name and message_id.
        return (Map<?, ?>) ((Map<?, ?>) body.get(event)).get(part);
    }

    /**
     * The player status sent with the events below, with its offset given as a string.
     */
    private static AudioPlayerStatus playing() {
        AudioPlayerStatus status = new AudioPlayerStatus();
        status.setToken("t1");
        status.setOffsetMs("1200");
        status.setPlayerActivity("PLAYING");
        return status;
    }

    @Test
    public void audioPlayerEventReachesTheCloud() throws Exception {
        AudioPlayerEvent event = new AudioPlayerEvent();
        event.setToken("t1");
        event.setOffsetMs("1200");
        Map<?, ?> body = send(l -> DuerSDKFactory.getDuerSDK().getStatusEvent().getAudioPlayer().playBackStarted(event, playing(), l));

        // query_type arrives as the string "30", while _is_from_avs_or_dcs arrives as a number.
        assertEquals("30", body.get("query_type"));
        assertEquals(1L, ((Number) body.get("_is_from_avs_or_dcs")).longValue());
        assertEquals("AudioPlayer", part(body, "device_event", "header").get("namespace"));
        assertEquals("PlaybackStarted", part(body, "device_event", "header").get("name"));
        assertEquals(Map.of("token", "t1", "offset_ms", "1200"), part(body, "device_event", "payload"));
        assertEquals(Map.of("token", "t1", "offset_ms", "1200", "player_activity", "PLAYING"),
                part(body, "device_status", "AudioPlayer"));
        // Only AudioPlayer and System, the handlers registered at start-up, appear in
        // device_interface, each with an empty map.
        assertEquals(Map.of("AudioPlayer", Map.of(), "System", Map.of()), body.get("device_interface"));
    }

    @Test
    public void systemEvents() throws Exception {
        SystemInterface system = DuerSDKFactory.getDuerSDK().getStatusEvent().getSystem();
        Map<?, ?> open = send(l -> system.openBot("bot1", l));
        assertEquals("OpenBot", part(open, "device_event", "header").get("name"));
        assertEquals(Map.of("id", "bot1"), part(open, "device_event", "payload"));

        // The add action is sent in the payload as "ADD" next to the bot id.
        Map<?, ?> add = send(l -> system.switchActBot(SystemInterface.SWITCH_ACTION_ADD, "bot1", l));
        assertEquals("SwitchActBot", part(add, "device_event", "header").get("name"));
        assertEquals(Map.of("id", "bot1", "action", "ADD"), part(add, "device_event", "payload"));

        Map<?, ?> close = send(l -> system.closeBot(l));
        assertEquals("CloseBot", part(close, "device_event", "header").get("name"));
        // CloseBot sends no payload key at all, not even an empty one.
        assertFalse(((Map<?, ?>) close.get("device_event")).containsKey("payload"));
        // Each event gets its own message id.
        assertNotEquals(part(open, "device_event", "header").get("message_id"), part(close, "device_event", "header").get("message_id"));
    }

    @Test
    public void speakerStatusKeepsThePlayers() throws Exception {
        // The saved AudioPlayer status is what the speaker event carries in device_status below.
        DuerSDKFactory.getDuerSDK().getStatusEvent().getAudioPlayer().saveBotStatus(playing());
        SpeakerEvent event = new SpeakerEvent();
        event.setVolume(7);
        Map<?, ?> body = send(l -> new SpeakerImpl().volumeChanged(event, new SpeakerStatus(), l));

        assertEquals("Speaker", part(body, "device_event", "header").get("namespace"));
        assertEquals("VolumeChanged", part(body, "device_event", "header").get("name"));
        assertEquals(7L, ((Number) part(body, "device_event", "payload").get("volume")).longValue());
        assertEquals("PLAYING", part(body, "device_status", "AudioPlayer").get("player_activity"));
        // An empty SpeakerStatus is sent as an empty map.
        assertEquals(Map.of(), part(body, "device_status", "Speaker"));
    }

    @Test
    public void alertAndCustomEvents() throws Exception {
        AlertEvent alert = new AlertEvent();
        alert.setToken("a1");
        Map<?, ?> body = send(l -> new AlertsImpl().alertStopped(alert, new AlertStatus(), l));
        assertEquals("Alerts", part(body, "device_event", "header").get("namespace"));
        assertEquals("AlertStopped", part(body, "device_event", "header").get("name"));
        assertEquals(Map.of("token", "a1"), part(body, "device_event", "payload"));
        assertEquals(Map.of(), part(body, "device_status", "Alerts"));

        // a custom handler sends the caller's header unchanged
        alert.setHeaderNameSpace("Clock");
        alert.setHeaderName("Ring");
        // Reuses the same AlertEvent, now with the namespace and name that the caller set.
        body = send(l -> new CustomImpl().uploadBotEvent(alert, l));
        assertEquals("Clock", part(body, "device_event", "header").get("namespace"));
        assertEquals("Ring", part(body, "device_event", "header").get("name"));
    }
}
