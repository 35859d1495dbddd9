package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.AttributionSourceState;
import android.content.Context;
import android.content.Intent;
import android.content.PermissionChecker;
import android.os.Bundle;
import android.os.Looper;
import android.permission.IPermissionChecker;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a client app of the recognition services (what it sees), the system's permission
 * checker that the framework asks on each hop, and the offline text queries such a client sends.
 */
public class RecognitionClient extends IRecognitionListener.Stub {
    final List<String> events = new ArrayList<String>();
    Bundle results;
    public void onReadyForSpeech(Bundle b) { events.add("ready"); }
    public void onBeginningOfSpeech() { events.add("begin"); }
    public void onRmsChanged(float v) { }
    public void onBufferReceived(byte[] b) { }
    public void onEndOfSpeech() { events.add("end"); }
    public void onError(int e) { events.add("error " + e); }
    public void onResults(Bundle b) { events.add("results"); results = b; }
    public void onPartialResults(Bundle b) { events.add("partial"); }
    public void onSegmentResults(Bundle b) { }
    public void onEndOfSegmentedSession() { }
    public void onLanguageDetection(Bundle b) { }
    public void onEvent(int t, Bundle b) { }

    /** The system's permission checker: it grants what the app holds. */
    static class Permissions extends IPermissionChecker.Stub {
        public int checkPermission(String permission, AttributionSourceState source, String message, boolean forDataDelivery,
                boolean startDataDelivery, boolean fromDatasource, int attributedOp) {
            return RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(permission) == PermissionChecker.PERMISSION_GRANTED
                    ? PermissionChecker.PERMISSION_GRANTED : PermissionChecker.PERMISSION_HARD_DENIED;
        }
        public void finishDataDelivery(int op, AttributionSourceState source, boolean fromDatasource) { }
        public int checkOp(int op, AttributionSourceState source, String message, boolean forDataDelivery, boolean startDataDelivery) {
            return PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /** Installs the permission checker, grants the microphone and starts from a newly loaded engine. */
    public static void setUp() {
        ShadowServiceManager.addBinderService(Context.PERMISSION_CHECKER_SERVICE, IPermissionChecker.class, new Permissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        freshEngine();
    }

    /** The engine is one per process: this drops it, so that the next use loads it from the assets. */
    public static void freshEngine() {
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
    }

    public static Intent text(String query) {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("recognizemode", "text")
                .putExtra("recognizetext", query).putExtra("networkmode", "networkmode_offline");
    }

    public static IRecognitionService binder(Service service) {
        return IRecognitionService.Stub.asInterface(service.onBind(new Intent(RecognitionService.SERVICE_INTERFACE)));
    }

    /** The first result of the engine's answer that came back to this client. */
    public JSONObject finish() throws Exception {
        JSONObject finish = new JSONObject(results.getString("results_recognition"));
        assertEquals("VOICE_RECOGNIZE_FINISH", finish.getString("recognizeType"));
        assertEquals(0, finish.getInt("recognizeErrorCode"));
        return new JSONArray(finish.getString("recognizeResult")).getJSONObject(0);
    }

    public static String answer(JSONObject result) throws Exception {
        return result.getJSONArray("result_list").getJSONObject(0).getJSONObject("result_content").getString("answer");
    }

    /** A new client's offline text query to the core service; the answer's text. */
    public static String ask(Service core, String query) throws Exception {
        RecognitionClient client = new RecognitionClient();
        binder(core).startListening(text(query), client, RuntimeEnvironment.getApplication().getAttributionSource());
        shadowOf(Looper.getMainLooper()).idle();
        return answer(client.finish());
    }
}
