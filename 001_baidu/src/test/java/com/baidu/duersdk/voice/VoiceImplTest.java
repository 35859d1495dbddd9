/*
 * Feeds recognizer events straight into VoiceImpl's WebViewAsrEventManagerListener and reads back
 * the VoiceResult objects it reports. Every result lands in the results list through a listener
 * set into the eventStartListener field by reflection, and last() gives the newest one. The
 * helpers build asr.partial events: result() sends JSON text results, and chunk() sends
 * third_result bytes with a 4-byte prefix and an 8-byte tag. The last case runs a whole
 * recognition against the CloudServer with voice_server_url taken out of DebugConfig's map, and
 * puts it back in a finally block.
 */
package com.baidu.duersdk.voice;

import static org.junit.Assert.assertEquals;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.Speech;
import com.baidu.duersdk.constant.DebugConfig;
import com.baidu.speech.EventListener;

import cloud.CloudServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VoiceImpl turns the recognizer's events into the results of its caller's session.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceImplTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    private final List<VoiceInterface.VoiceResult> results = new ArrayList<VoiceInterface.VoiceResult>();
    private EventListener engine;

    @Before
    public void listen() {
        VoiceImpl voice = new VoiceImpl(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(voice, "eventStartListener", (VoiceInterface.IVoiceEventListener) results::add);
        // The inner listener is bound to this VoiceImpl, so the events below change that
        // instance's session state.
        engine = voice.new WebViewAsrEventManagerListener();
    }

    private void event(String name, String params) {
        engine.onEvent(name, params, null, 0, 0);
    }

    private void result(String type, String text) {
        // The JSON is built by string concatenation, so text must not contain quotes or
        // backslashes; the sn here is sn-1, which lets the finish event's sn be told apart from
        // it.
        event("asr.partial", "{\"result_type\":\"" + type + "\",\"best_result\":\"" + text + "\",\"origin_result\":{\"sn\":\"sn-1\"}}");
    }

    /** A third_result chunk: 4 bytes, an 8-byte tag, the payload. */
    private void chunk(String tag, String payload) {
        // Four spaces fill the prefix, so tag must be exactly 8 characters, such as dumi0000, for
        // the payload to start at byte 12; the whole array is passed with offset 0.
        byte[] data = ("    " + tag + payload).getBytes();
        engine.onEvent("asr.partial", "{\"result_type\":\"third_result\"}", data, 0, data.length);
    }

    private VoiceInterface.VoiceResult last() {
        // Throws IndexOutOfBoundsException when nothing has been reported yet.
        return results.get(results.size() - 1);
    }

    @Test
    public void beginClearsTheLastSessionsTextAndFinalResultsAreJoined() {
        event("asr.begin", "{}");
        result("final_result", "旧的");
        chunk("dumi0000", "{\"old\":1}");
        // This second begin must drop 旧的 and the dumi chunk of the session before it; 打 is only a
        // partial result and is left out, while the two final results join to 打开微信.
        event("asr.begin", "{}");
        result("partial_result", "打");
        result("final_result", "打开");
        result("final_result", "微信");
        event("asr.finish", "{\"error\":0,\"origin_result\":{\"sn\":\"sn-2\"}}");
        assertEquals(VoiceInterface.VoiceState.FINISH, last().getStatus());
        assertEquals("打开微信", last().getSpeakText());
        assertEquals("", last().getDuerResult());
        // The speech id comes from the finish event's sn-2, not from the sn-1 carried by the
        // partial results.
        assertEquals("sn-2", last().getSpeechId());
        // with no final result the finish's own results_recognition is the text
        event("asr.begin", "{}");
        // Only the first entry of results_recognition becomes the text.
        event("asr.finish", "{\"error\":0,\"results_recognition\":[\"关掉手电筒\",\"关掉\"],\"origin_result\":{\"sn\":\"sn-3\"}}");
        assertEquals("关掉手电筒", last().getSpeakText());
    }

    @Test
    public void dumiChunksAreJoinedIntoTheServerResult() {
        event("asr.begin", "{}");
        chunk("dumi0000", "{\"status\":0,");
        // The chunk tagged other000 is skipped, so the two dumi pieces join into one JSON object.
        chunk("other000", "{\"skipped\":1}");
        chunk("dumi0001", "\"logid\":\"7\"}");
        result("final_result", "打开微信");
        event("asr.finish", "{\"error\":0,\"origin_result\":{\"sn\":\"sn-1\"}}");
        assertEquals("{\"status\":0,\"logid\":\"7\"}", last().getDuerResult());
        assertEquals("打开微信", last().getSpeakText());
    }

    @Test
    public void anErrorFinishGivesItsCodesAndSn() {
        event("asr.begin", "{}");
        event("asr.end", "{}");
        event("asr.finish", "{\"error\":2,\"sub_error\":2005,\"desc\":\"network\",\"origin_result\":{\"sn\":\"sn-4\"}}");
        event("asr.exit", "{}");
        // The exit event adds one more result after the error, so the error is the one before
        // last.
        VoiceInterface.VoiceResult error = results.get(results.size() - 2);
        assertEquals(VoiceInterface.VoiceState.ERROR, error.getStatus());
        assertEquals(2, error.getErrorCode());
        assertEquals(2005, error.getSubErrorCode());
        assertEquals("sn-4", error.getSpeechId());
        assertEquals(VoiceInterface.VoiceState.EXIT, last().getStatus());
    }

    @Test
    public void theCallersSpeechServerGetsTheWordsAndItsExtraParams() throws Exception {
        // without the voice setting, the server the caller names is asked
        Map<String, String> setting = ReflectionHelpers.getField(DebugConfig.getInstance(), "configMap");
        // remove returns the old value, so the finally block can put it back even when the
        // recognition fails.
        String url = setting.remove("voice_server_url");
        try {
            Speech.toMicrophone(Speech.say("weixin", "打开微信", true));
            VoiceInterface.VoiceParam param = new VoiceInterface.VoiceParam();
            param.setVoiceMode(VoiceInterface.VoiceMode.AUTO_REC);
            param.setVoiceSdkServerUrl(cloud.baseUrl() + "/v2");
            param.setExtraParam("{\"hint\":3}");
            DuerSDKFactory.getDuerSDK().getVoiceRecognize().startRecognition(RuntimeEnvironment.getApplication(), param, results::add);
            // Waits until a FINISH result has arrived.
            Speech.idleUntil(() -> !results.isEmpty() && last().getStatus() == VoiceInterface.VoiceState.FINISH);
        } finally {
            setting.put("voice_server_url", url);
        }
        CloudServer.Received asked = cloud.received().stream().filter(r -> "voice".equals(r.kind())).findFirst().get();
        assertEquals("打开微信", asked.field("words"));
        // The caller's extra param reaches the server as the decoder-server.pam field, a JSON
        // string whose hint is 3.
        assertEquals(3, new JSONObject((String) asked.field("decoder-server.pam")).getInt("hint"));
    }
}
