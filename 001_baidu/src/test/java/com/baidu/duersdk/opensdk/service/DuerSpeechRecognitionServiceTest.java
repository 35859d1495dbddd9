/*
 * Tests the two-service path: a client calls DuerSpeechRecognitionService, which creates a
 * SpeechRecognizer aimed at the core service. listen() with forward plays the framework's part. It
 * hands that recognizer's intent to the core's binder, together with a Framework listener that
 * relays the core's callbacks into the recognizer's shadow and from there back to the client.
 * bind() builds both services fresh, resets the shared cloud server, and drops the voice and
 * offline-engine singletons, so each test starts as a new process would. nextKill() scans started
 * services for the core-kill action that follows a watchdog timeout or repeated identical errors.
 */
package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.Speech;
import com.baidu.duersdk.constant.DebugConfig;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.opensdk.provider.DuerSDKMiuiProvider;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;

import cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A client binds the recognition service (DuerSpeechRecognitionService), which forwards to the core
 * service. The framework's hop between them is played here: the proxy's SpeechRecognizer hands its
 * intent to the core service's IRecognitionService binder, and the core's callbacks come back to
 * that recognizer's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DuerSpeechRecognitionServiceTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /**
     * Action of a start intent addressed to the core service. The tests look for it among started
     * services and deliver it to see whether the process gets killed.
     */
    private static final String KILL = "com.baidu.duersdk.intent.action.ACTION_KILLCOREPROCESS";
    private Application app;
    private IRecognitionService proxy;
    private IRecognitionService coreBinder;
    private Framework framework;
    /**
     * Kept as a controller so start intents, such as the kill action and the provider's start, can
     * be delivered with startCommand.
     */
    private ServiceController<DuerCoreSpeechRecognitionService> core;
    /**
     * One client per test; tests that listen twice reset its events and results in between.
     */
    private final Recognition.Client client = new Recognition.Client();

    /** The framework's side of the proxy's SpeechRecognizer: core callbacks to its listener. */
    static class Framework extends IRecognitionListener.Stub {
        final ShadowSpeechRecognizer recognizer;
        Framework(ShadowSpeechRecognizer recognizer) { this.recognizer = recognizer; }
        public void onReadyForSpeech(Bundle b) { recognizer.triggerOnReadyForSpeech(b); }
        public void onBeginningOfSpeech() {
            // Beginning of speech is relayed by calling the listener held in the recognizer's
            // state, read by reflection, rather than through a trigger method.
            ReflectionHelpers.<RecognitionListener>getField(ReflectionHelpers.callInstanceMethod(recognizer, "getState"),
                    "recognitionListener").onBeginningOfSpeech();
        }
        public void onRmsChanged(float v) { recognizer.triggerOnRmsChanged(v); }
        /**
         * Buffers, segments, language detection and events are not relayed, so the client never
         * sees them.
         */
        public void onBufferReceived(byte[] b) { }
        public void onEndOfSpeech() { recognizer.triggerOnEndOfSpeech(); }
        public void onError(int e) { recognizer.triggerOnError(e); }
        public void onResults(Bundle b) { recognizer.triggerOnResults(b); }
        public void onPartialResults(Bundle b) { recognizer.triggerOnPartialResults(b); }
        public void onSegmentResults(Bundle b) { }
        public void onEndOfSegmentedSession() { }
        public void onLanguageDetection(Bundle b) { }
        public void onEvent(int t, Bundle b) { }
    }

    @Before
    public void bind() {
        Recognition.allowRecording();
        // The offline engine singletons are dropped so each test loads the engine resources anew.
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
        app = RuntimeEnvironment.getApplication();
        Intent bindIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
        proxy = IRecognitionService.Stub.asInterface(
                Robolectric.buildService(DuerSpeechRecognitionService.class, bindIntent).create().get().onBind(bindIntent));
        // Only create() is called; onBind is called once here and its binder is reused, while the
        // controller takes startCommand later.
        core = Robolectric.buildService(DuerCoreSpeechRecognitionService.class, bindIntent).create();
        coreBinder = IRecognitionService.Stub.asInterface(core.get().onBind(bindIntent));
        cloud.clear();
        // Clears any refusal status that an earlier test set.
        cloud.setChatStatus(0);
        // each test starts with the recognizer of a fresh process
        DuerSDKImpl.getVoice().destory();
        ReflectionHelpers.setStaticField(VoiceRecognitionManager.class, "instance", null);
    }

    private static Intent text(String query) {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("recognizemode", "text")
                .putExtra("recognizetext", query).putExtra("networkmode", "networkmode_offline");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The client starts listening; with forward, the proxy's request reaches the core service. */
    private void listen(Intent intent, boolean forward) throws Exception {
        proxy.startListening(intent, client, app.getAttributionSource());
        // Idling lets the proxy create its recognizer and give it the intent before that intent is
        // read.
        idle();
        if (forward) {
            // The latest recognizer is the one the proxy made for this request, and its last
            // intent is what the framework would pass on.
            ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            framework = new Framework(recognizer);
            // Without forward the request stops at the proxy and the core never answers, which is
            // how the watchdog test gets a stuck recognizer.
            coreBinder.startListening(recognizer.getLastRecognizerIntent(), framework, app.getAttributionSource());
            idle();
        }
    }

    /** The client stops (or cancels) listening, and so does the proxy's recognizer at the core service. */
    private void stop(boolean cancel) throws Exception {
        // Both hops are stopped: the client's call to the proxy, and the recognizer's call to the
        // core under the Framework listener it registered.
        if (cancel) {
            proxy.cancel(client, false);
            coreBinder.cancel(framework, false);
        } else {
            proxy.stopListening(client);
            coreBinder.stopListening(framework);
        }
        idle();
    }

    private JSONObject finish() throws Exception {
        // Fails unless the final result is a finish with error code 0, then returns the first
        // reply object in recognizeResult.
        JSONObject finish = new JSONObject(client.results.getString("results_recognition"));
        assertEquals("VOICE_RECOGNIZE_FINISH", finish.getString("recognizeType"));
        assertEquals(0, finish.getInt("recognizeErrorCode"));
        return new JSONArray(finish.getString("recognizeResult")).getJSONObject(0);
    }

    private static String answer(JSONObject result) throws Exception {
        return result.getJSONArray("result_list").getJSONObject(0).getJSONObject("result_content").getString("answer");
    }

    private Intent nextKill() {
        Intent started;
        // Drains started services in order and skips the others. Consumed intents are gone, so a
        // second call sees only starts made later, and null means none of the remaining starts was
        // a kill.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (KILL.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private static Intent voice(File audio) {
        // The audio is read from the file named by infile. Without networkmode the default mode
        // applies.
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("infile", audio.getAbsolutePath());
    }

    /** What the cloud has been sent in this test: the chat queries, or the speech server's words (kind voice). */
    private static List<Object> sent(String kind) {
        List<Object> sent = new ArrayList<Object>();
        for (CloudServer.Received received : cloud.received()) {
            if (kind.equals(received.kind())) {
                // Chat messages carry the query in request_query; voice messages carry the words.
                sent.add(received.field("chat".equals(kind) ? "request_query" : "words"));
            }
        }
        return sent;
    }

    /** The content of the cloud's first statistics log of the type, or null. */
    private static Map<?, ?> log(int type) {
        for (CloudServer.Received received : cloud.received()) {
            // Only the first log of the type counts; later ones are ignored.
            if ("log".equals(received.kind()) && ((Number) received.field("type")).intValue() == type) {
                return (Map<?, ?>) received.field("content");
            }
        }
        return null;
    }

    @Test
    public void onlineVoiceGivesTheSpeechServersReplyAndLogsIt() throws Exception {
        listen(voice(Speech.say("weixin", "打开微信", true)), true);
        Speech.idleUntil(() -> client.results != null && log(105) != null);
        // the volume of the samples, speech found by its energy, the words on the way, then the speech server's reply
        assertEquals("[ready, rms, begin, rms, partial, end, partial, results]", client.events.toString());
        // An rms above 50 shows that the sample volume was reported rather than silence.
        assertTrue(client.rms > 50);
        assertEquals("打开微信", new JSONObject(client.partial.getString("results_recognition")).getString("recognizeResult"));
        assertEquals("[打开微信]", sent("voice").toString());
        JSONObject reply = finish();
        assertEquals("You said: 打开微信", answer(reply));
        // The speech server answered, so the words never went out as a chat query.
        assertEquals("[]", sent("chat").toString());
        assertEquals(reply.getString("logid"), log(105).get("mesglogid"));
        assertEquals(36, log(105).get("speechid").toString().length());
        // No type 106 log is sent here; the refused-chat test below is where one appears.
        assertNull(log(106));
    }

    @Test
    public void aRefusedChatLeavesTheWordsToTheMessageEngine() throws Exception {
        // With chat status 3, the words go to the voice endpoint and then once as a chat query,
        // and a type 106 log carries errortype 2.
        cloud.setChatStatus(3);
        listen(voice(Speech.say("weixin", "打开微信", true)), true);
        Speech.idleUntil(() -> client.results != null && log(106) != null);
        assertEquals("[打开微信]", sent("voice").toString());
        assertEquals("[打开微信]", sent("chat").toString());
        assertEquals("2", log(106).get("errortype"));
    }

    @Test
    public void stopEndsTheRecordingAndCancelEndsWithNothing() throws Exception {
        File audio = Speech.say("zhangsan", "帮我打电话给张三", true);
        // outfile makes the service write what it recorded, so the file's length shows where the
        // recording stopped.
        File recorded = new File(audio.getPath() + ".out");
        listen(voice(audio).putExtra("outfile", recorded.getAbsolutePath()), true);
        Speech.idleUntil(() -> client.events.contains("begin"));
        // Stopping right after the beginning of speech cuts the recording short, leaving it under
        // half the input, yet the words still get their answer.
        stop(false);
        Speech.idleUntil(() -> client.results != null);
        assertEquals("You said: 帮我打电话给张三", answer(finish()));
        assertTrue(recorded.length() > 0 && recorded.length() < audio.length() / 2);

        client.events.clear();
        client.results = null;
        listen(voice(audio), true);
        Speech.idleUntil(() -> client.events.contains("begin"));
        // After a cancel, no events reach the client within 1.5 s, and the voice list holds only
        // the first recording's words.
        stop(true);
        client.events.clear();
        Thread.sleep(1500);
        idle();
        assertEquals("[]", client.events.toString());
        assertEquals("[帮我打电话给张三]", sent("voice").toString());
    }

    @Test
    public void voiceErrorsComeBackWithCodeSubCodeAndSn() throws Exception {
        // This audio ends with error 7 and sub-code 7001, and nothing is sent to the speech
        // server.
        listen(voice(Speech.say("unheard", "打开贴吧", false)), true);
        Speech.idleUntil(() -> client.results != null);
        assertEquals("[ready, rms, begin, rms, end, results]", client.events.toString());
        assertEquals("VOICE_RECOGNIZEING_ERROR", client.results.getString("recognizeType"));
        assertEquals(7, client.results.getInt("recognizeErrorCode"));
        assertEquals(7001, client.results.getInt("recognizeSubErrorCode"));
        assertEquals(36, client.results.getString("recognizeVoiceSn").length());
        JSONObject error = new JSONObject(client.results.getString("results_recognition"));
        assertEquals("VOICE_RECOGNIZEING_ERROR", error.getString("recognizeType"));
        assertEquals(7, error.getInt("recognizeErrorCode"));
        assertEquals("[]", sent("voice").toString());

        // the words are heard, but the speech server can't be reached
        CloudServer down = CloudServer.start(0);
        down.stop();
        DebugConfig.getInstance().setDebugConfig(new JSONObject().put("voice_server_url", down.baseUrl() + "/v2"));
        client.results = null;
        listen(voice(Speech.say("weixin", "打开微信", true)), true);
        Speech.idleUntil(() -> client.results != null);
        assertEquals("VOICE_RECOGNIZEING_ERROR", client.results.getString("recognizeType"));
        assertEquals(2, client.results.getInt("recognizeErrorCode"));
        assertEquals(2005, client.results.getInt("recognizeSubErrorCode"));
    }

    private static String engineSlotData() {
        // Reads the slot data held by the voice event manager; it is null once the engine is
        // unloaded.
        return ReflectionHelpers.getField(ReflectionHelpers.<Object>getField(VoiceRecognitionManager.getInstance(), "mVoiceEventManager"),
                "offlineSlotData");
    }

    /** The provider's insert, then its start of the core service in its own process. */
    private void insert(String path, String generalslot) throws Exception {
        ContentValues values = new ContentValues();
        values.put("networktype", "networkmode_offline");
        values.put("generalslot", generalslot);
        // The provider returns id 1 and starts the core service. That start is delivered by hand,
        // since a started service only gets recorded here.
        Uri uri = app.getContentResolver().insert(Uri.parse("content://com.baidu.duersdk.OnlineProvider/" + path), values);
        assertEquals(1, ContentUris.parseId(uri));
        core.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    }

    @Test
    public void slotDataReachesTheEngineAndAnOfflineVoiceQueryFollows() throws Exception {
        // Naming the process as the core process makes the provider and the services take their
        // core-process paths.
        ShadowApplication.setProcessName("com.baidu.duersdk.opensdk:corespeech");
        Robolectric.setupContentProvider(DuerSDKMiuiProvider.class, "com.baidu.duersdk.OnlineProvider");
        // before any recognition in this process
        insert("loadslotdata", "[\"小度\"]");
        JSONObject slot = new JSONObject(engineSlotData());
        assertEquals("[\"小度\"]", slot.getJSONArray("generalslot").toString());
        assertTrue(slot.getJSONArray("contactname").toString().contains("张三"));

        // The audio is queued to the microphone instead of passed in infile, and the offline
        // engine answers it.
        Speech.toMicrophone(Speech.say("zhangsan", "帮我打电话给张三", true));
        listen(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("networkmode", "networkmode_offline"), true);
        Speech.idleUntil(() -> client.results != null);
        assertEquals("正在呼叫张三", answer(finish()));

        // Unloading the engine clears its slot data.
        insert("asr_unload_engine", null);
        assertNull(engineSlotData());
    }

    @Test
    public void offlineTextComesBackAsTheEnginesAnswer() throws Exception {
        listen(text("帮我打电话给张三"), true);
        // Offline text produces no ready or speech events, only end and results, all delivered
        // within listen's idling.
        assertEquals("[end, results]", client.events.toString());
        JSONObject result = finish();
        assertEquals("打电话给张三", result.getString("se_query"));
        assertEquals("正在呼叫张三", answer(result));
        // the answer disarmed the watchdog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("[end, results]", client.events.toString());
        assertNull(nextKill());
    }

    @Test
    public void vivoClientsGetTheSelectModeAnswer() throws Exception {
        // request_from 5 with an ask intent in client_query_intent makes the engine answer in
        // select mode: source_type is choose, and the answer echoes the choice.
        listen(text("第一个").putExtra("request_from", "5").putExtra("client_query_intent",
                "{\"last_intent\":\"phone\",\"last_domain\":\"phone\",\"intent\":[{\"slot\":\"voice_command\",\"intent_name\":\"ask\"}]}"), true);
        JSONObject result = finish();
        assertEquals("choose", result.getJSONArray("result_list").getJSONObject(0).getString("source_type"));
        assertEquals("第一个", answer(result));
    }

    @Test
    public void watchdogErrorsAfterSixSecondsAndKillsTheCore() throws Exception {
        // a core that has run no recognition lives on
        core.withIntent(new Intent(KILL)).startCommand(0, 1);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // One full recognition first, so the core has run a recognition when the kill arrives.
        listen(text("打开微信"), true);
        client.events.clear();
        // the core takes this request but never answers
        listen(text("打开微信"), false);
        SpeechRecognizer stuck = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // At 5900 ms nothing has happened. At 6000 ms the client gets error -10, the recognizer is
        // destroyed, and a kill start for the core is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertEquals("[]", client.events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[error -10]", client.events.toString());
        assertTrue(shadowOf(stuck).isDestroyed());
        Intent kill = nextKill();
        assertEquals(DuerCoreSpeechRecognitionService.class.getName(), kill.getComponent().getClassName());
        // the core has run a recognition, so the kill action ends its process
        core.withIntent(kill).startCommand(0, 1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fourSameVoiceErrorsKillTheCore() throws Exception {
        // Only the proxy is involved; results are injected straight into its recognizer.
        listen(text("打开微信"), false);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle error = new Bundle();
        error.putString("recognizeType", "VOICE_RECOGNIZEING_ERROR");
        error.putInt("recognizeErrorCode", 2);
        error.putInt("recognizeSubErrorCode", 2005);
        error.putString("recognizeVoiceSn", "sn-1");
        // Three errors with sn-1 and a fourth with sn-2 start no kill, so the sn is part of what
        // must repeat.
        for (int i = 0; i < 3; i++) {
            recognizer.triggerOnResults(error);
        }
        error.putString("recognizeVoiceSn", "sn-2");
        recognizer.triggerOnResults(error);
        assertNull(nextKill());
        error.putInt("recognizeErrorCode", 10);
        error.putInt("recognizeSubErrorCode", 10012);
        // A new code and sub-code restart the count: three such errors start no kill, and the
        // fourth identical one queues the kill for the core service.
        for (int i = 0; i < 3; i++) {
            recognizer.triggerOnResults(error);
        }
        assertNull(nextKill());
        recognizer.triggerOnResults(error);
        assertEquals(DuerCoreSpeechRecognitionService.class.getName(), nextKill().getComponent().getClassName());
    }
}
