package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.duersdk.opensdk.AppConfig;
import com.baidu.duersdk.opensdk.RobotNetconfig;
import com.baidu.duersdk.opensdk.SDKApplication;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.tts.statistics.request.StatisticsRequest;
import com.baidu.duersdk.upload.UploadContactManager;
import com.baidu.duersdk.upload.UploadNetConfig;
import com.baidu.duersdk.upload.UploadSongsManager;
import com.baidu.duersdk.upload.statistics.http.request.UploadStatusRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the app as its :corespeech process. Robolectric runs one process, named after the
 * package; as the system does for the core process, this names it before the manifest's
 * Application code (SDKApplication.onCreate) runs, so the start, the core service and the uploads
 * take their core-process branches. Use with {@code @Config(application = CoreProcess.class)}.
 */
public class CoreProcess extends SDKApplication {
    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(AppConfig.SDK_CORE_PROCESS);
        super.onCreate();
    }

    /** The process ends: its singletons go, so that the next start is a new process's. */
    public static void end() {
        DuerSDKImpl.getInstance().destory();
        ReflectionHelpers.setField(DuerSDKImpl.getInstance(), "platFormManager", null);
        ReflectionHelpers.setStaticField(SdkVerifyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadContactManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadSongsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(OfflineRecognizeEngine.class, "shareInstance", null);
        ReflectionHelpers.setStaticField(OfflineResourceManager.class, "shareInstance", null);
        // a new process has the built-in hosts until it reads the setting
        RobotNetConfig.host = UploadNetConfig.HTTPS_HOST;
        RobotNetconfig.HTTP_HOST_OFFLINE_CONFIG = UploadStatusRequest.HTTP_HOST_OFFLINE_CONFIG = StatisticsRequest.HTTP_HOST_OFFLINE_CONFIG = "";
    }

    /** The core service runs each start that the app has asked for; returns how many. */
    public static int runStarts(ServiceController<DuerCoreSpeechRecognitionService> core) {
        int n = 0;
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            core.withIntent(start).startCommand(0, ++n);
        }
        return n;
    }

    /** A client's offline text query to the core service (recording allowed); the answer's text. */
    public static String ask(Service core, String query) throws Exception {
        Recognition.allowRecording();
        Recognition.Client client = new Recognition.Client();
        IRecognitionService.Stub.asInterface(core.onBind(new Intent(RecognitionService.SERVICE_INTERFACE))).startListening(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("recognizemode", "text").putExtra("recognizetext", query)
                        .putExtra("networkmode", "networkmode_offline"), client, RuntimeEnvironment.getApplication().getAttributionSource());
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject finish = new JSONObject(client.results.getString("results_recognition"));
        assertEquals("VOICE_RECOGNIZE_FINISH", finish.getString("recognizeType"));
        return new JSONArray(finish.getString("recognizeResult")).getJSONObject(0).getJSONArray("result_list")
                .getJSONObject(0).getJSONObject("result_content").getString("answer");
    }

    /** Runs the main looper (where replies are delivered) until done, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
