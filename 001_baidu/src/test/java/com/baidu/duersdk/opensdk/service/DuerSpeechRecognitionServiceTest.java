package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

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

    private static final String KILL = "com.baidu.duersdk.intent.action.ACTION_KILLCOREPROCESS";
    private Application app;
    private IRecognitionService proxy;
    private ServiceController<DuerCoreSpeechRecognitionService> core;
    private final Recognition.Client client = new Recognition.Client();

    /** The framework's side of the proxy's SpeechRecognizer: core callbacks to its listener. */
    static class Framework extends IRecognitionListener.Stub {
        final ShadowSpeechRecognizer recognizer;
        Framework(ShadowSpeechRecognizer recognizer) { this.recognizer = recognizer; }
        public void onReadyForSpeech(Bundle b) { recognizer.triggerOnReadyForSpeech(b); }
        public void onBeginningOfSpeech() { }
        public void onRmsChanged(float v) { recognizer.triggerOnRmsChanged(v); }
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
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
        app = RuntimeEnvironment.getApplication();
        Intent bindIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
        proxy = IRecognitionService.Stub.asInterface(
                Robolectric.buildService(DuerSpeechRecognitionService.class, bindIntent).create().get().onBind(bindIntent));
        core = Robolectric.buildService(DuerCoreSpeechRecognitionService.class, bindIntent).create();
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
        idle();
        if (forward) {
            ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            IRecognitionService.Stub.asInterface(core.get().onBind(new Intent(RecognitionService.SERVICE_INTERFACE)))
                    .startListening(recognizer.getLastRecognizerIntent(), new Framework(recognizer), app.getAttributionSource());
            idle();
        }
    }

    private JSONObject finish() throws Exception {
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
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (KILL.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void offlineTextComesBackAsTheEnginesAnswer() throws Exception {
        listen(text("帮我打电话给张三"), true);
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
        listen(text("第一个").putExtra("request_from", "5").putExtra("client_query_intent",
                "{\"last_intent\":\"phone\",\"last_domain\":\"phone\",\"intent\":[{\"slot\":\"voice_command\",\"intent_name\":\"ask\"}]}"), true);
        JSONObject result = finish();
        assertEquals("choose", result.getJSONArray("result_list").getJSONObject(0).getString("source_type"));
        assertEquals("第一个", answer(result));
    }

    @Test
    public void watchdogErrorsAfterSixSecondsAndKillsTheCore() throws Exception {
        listen(text("打开微信"), true);
        client.events.clear();
        // the core takes this request but never answers
        listen(text("打开微信"), false);
        SpeechRecognizer stuck = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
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
        listen(text("打开微信"), false);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle error = new Bundle();
        error.putString("recognizeType", "VOICE_RECOGNIZEING_ERROR");
        error.putInt("recognizeErrorCode", 2);
        error.putInt("recognizeSubErrorCode", 2005);
        error.putString("recognizeVoiceSn", "sn-1");
        for (int i = 0; i < 3; i++) {
            recognizer.triggerOnResults(error);
        }
        error.putString("recognizeVoiceSn", "sn-2");
        recognizer.triggerOnResults(error);
        assertNull(nextKill());
        error.putInt("recognizeErrorCode", 10);
        error.putInt("recognizeSubErrorCode", 10012);
        for (int i = 0; i < 3; i++) {
            recognizer.triggerOnResults(error);
        }
        assertNull(nextKill());
        recognizer.triggerOnResults(error);
        assertEquals(DuerCoreSpeechRecognitionService.class.getName(), nextKill().getComponent().getClassName());
    }
}
