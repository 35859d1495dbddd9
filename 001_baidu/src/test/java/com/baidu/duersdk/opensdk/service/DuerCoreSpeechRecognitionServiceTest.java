/*
 * Tests DuerCoreSpeechRecognitionService through its IRecognitionService binder, using a local
 * CloudServer that records each message it receives and replies to chat messages. Before each
 * test, bind() creates a fresh service and clears the server's record. Each test then sends a
 * text-mode recognition intent with a Recognition.Client as listener. It pumps the main looper
 * with await() until the client has results or the server has the expected message. The server is
 * shared by the whole class, and endProcess() nulls the SDK singleton's context and managers so no
 * test inherits them.
 */
package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;

import cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A client binds the core recognition service and asks it to recognise text online: the message
 * goes to the cloud stand-in, whose reply comes back as the recognition result.
 */
@RunWith(RobolectricTestRunner.class)
public class DuerCoreSpeechRecognitionServiceTest {
    /**
     * Shared by every test, and reassigned when serverDownGivesNetworkError brings the server back
     * on its old port.
     */
    static CloudServer cloud;
    /**
     * The service's own binder, so calls reach the service directly without parcels.
     */
    private IRecognitionService core;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    @After
    public void endProcess() {
        // The SDK lives as long as its process, and each test starts the app anew.
        for (String field : new String[] {"mContext", "platFormManager", "mMessageManager"}) {
            // Nulls these fields on the shared singleton so the previous test's context and
            // managers do not carry over into the next service.
            ReflectionHelpers.setField(DuerSDKImpl.getInstance(), field, null);
        }
    }

    @Before
    public void bind() {
        Recognition.allowRecording();
        Intent bindIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
        // create() runs the service's onCreate before onBind, so the binder comes from a service
        // that is set up.
        core = IRecognitionService.Stub.asInterface(
                Robolectric.buildService(DuerCoreSpeechRecognitionService.class, bindIntent).create().get().onBind(bindIntent));
        // Clears messages left by earlier tests, so received() sees only this test's traffic.
        cloud.clear();
    }

    private static Intent text(String query) {
        // networkmode is left to the caller; without it the query goes online, as the second query
        // of the first test shows.
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("recognizemode", "text").putExtra("recognizetext", query);
    }

    private Recognition.Client listen(Intent intent) throws Exception {
        Recognition.Client client = new Recognition.Client();
        core.startListening(intent, client, RuntimeEnvironment.getApplication().getAttributionSource());
        return client;
    }

    /** Runs the main looper, where the replies are delivered, until the condition holds or the time is up. */
    private static boolean await(long millis, BooleanSupplier condition) throws Exception {
        // The condition is checked after each idle, so the loop gives at least one chance even
        // with a short limit. A false result costs the whole wait, such as 1500 ms in
        // emptyTextSendsNothing.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private static JSONObject result(Recognition.Client client) throws Exception {
        return new JSONObject(client.results.getString("results_recognition"));
    }

    private static CloudServer.Received received(String kind) {
        // Returns the first message of that kind in arrival order, or null if there is none.
        return cloud.received().stream().filter(r -> r.kind().equals(kind)).findFirst().orElse(null);
    }

    @Test
    public void onlineTextGetsTheServersReplyAndLogsIt() throws Exception {
        Recognition.Client client = listen(text("What time is it? And the weather.").putExtra("networkmode", "networkmode_online")
                .putExtra("deviceid", "dev-7").putExtra("longitude", 116.5).putExtra("latitude", 39.75)
                .putExtra("request_from", "5").putExtra("client_query_intent", "{\"last_domain\":\"phone\"}"));
        // Both are awaited because the client's result and the server's log arrive separately.
        assertTrue(await(10000, () -> client.results != null && received("log") != null));
        // The end of input comes first, then the query echoed as a partial result, then the final
        // results.
        assertEquals("[end, partial, results]", client.events.toString());
        assertEquals("What time is it? And the weather.",
                new JSONObject(client.partial.getString("results_recognition")).getString("recognizeResult"));

        CloudServer.Received chat = received("chat");
        assertEquals("What time is it? And the weather.", chat.field("request_query"));
        assertEquals("1", chat.field("query_type"));
        assertEquals("YOUR_APP_ID", chat.field("appid"));
        // The CUID joins the appid and the device id with an underscore, so YOUR_APP_ID and dev-7
        // give YOUR_APP_ID_dev-7.
        assertEquals("YOUR_APP_ID_dev-7", chat.field("CUID"));
        assertEquals(116.5, ((Number) chat.field("longitude")).doubleValue(), 0);
        assertEquals("wgs84", chat.field("location_system"));
        assertEquals("5", chat.field("request_from"));
        // client_query_intent was passed as a JSON string but arrives as a nested object.
        assertEquals(Map.of("last_domain", "phone"), chat.field("client_query_intent"));
        assertEquals("1", chat.field("debug"));
        assertNull(chat.field("result_list"));
        assertEquals("YOUR_APP_ID", chat.header("appid"));

        JSONObject finish = result(client);
        assertEquals("VOICE_RECOGNIZE_FINISH", finish.getString("recognizeType"));
        JSONObject reply = new JSONArray(finish.getString("recognizeResult")).getJSONObject(0);
        // Each sentence of the query gets its own bubble, so a query of two sentences gives two
        // result_list entries.
        JSONArray bubbles = reply.getJSONArray("result_list");
        assertEquals("You said: What time is it?", bubbles.getJSONObject(0).getJSONObject("result_content").getString("answer"));
        assertEquals("You said: And the weather.", bubbles.getJSONObject(1).getJSONObject("result_content").getString("answer"));

        CloudServer.Received log = received("log");
        assertEquals(105, ((Number) log.field("type")).intValue());
        assertEquals("YOUR_APP_ID_dev-7", log.field("cuid"));
        Map<?, ?> content = (Map<?, ?>) log.field("content");
        // The log is tied to this reply because it carries the reply's logid as mesglogid.
        assertEquals(reply.getString("logid"), content.get("mesglogid"));
        assertEquals("3", content.get("recog_type"));
        assertEquals("mobile", content.get("network_type"));

        // another query, without networkmode (online by default), gets its own answer
        Recognition.Client second = listen(text("Hello"));
        assertTrue(await(10000, () -> second.results != null));
        assertEquals("You said: Hello", new JSONArray(result(second).getString("recognizeResult")).getJSONObject(0)
                .getJSONArray("result_list").getJSONObject(0).getJSONObject("result_content").getString("answer"));
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        Recognition.Client client = listen(text(""));
        // Because the expected outcome is false, the full 1500 ms pass with no chat sent and no
        // partial event.
        assertFalse(await(1500, () -> received("chat") != null || client.events.contains("partial")));
    }

    @Test
    public void serverDownGivesNetworkError() throws Exception {
        // The port is kept so the finally block can restart the server there for the later tests
        // that share it.
        int port = cloud.port();
        cloud.stop();
        try {
            Recognition.Client client = listen(text("Hello"));
            assertTrue(await(10000, () -> client.results != null));
            // When the server cannot be reached, recognition finishes with the network-error type
            // and an empty result array.
            assertEquals("VOICE_RECOGNIZE_FINISH_NETERR", result(client).getString("recognizeType"));
            assertEquals("[]", result(client).getString("recognizeResult"));
        } finally {
            cloud = CloudServer.start(port);
        }
    }

    @Test
    public void cancelStopsThePendingSend() throws Exception {
        // The 500 ms delay holds the reply so that cancel arrives while the chat is still pending.
        cloud.setChatDelay(500);
        try {
            Recognition.Client client = listen(text("Hello"));
            core.cancel(client, false);
            // the reply reaches nobody: no result, and no log of it
            assertFalse(await(2000, () -> client.results != null || received("log") != null));
            // The end and partial events come before the send, so they still arrive; only the
            // results are dropped.
            assertEquals("[end, partial]", client.events.toString());
            // The chat was still sent, so cancel stops only the delivery of its reply.
            assertEquals("Hello", received("chat").field("request_query"));
        } finally {
            cloud.setChatDelay(0);
        }
    }
}
