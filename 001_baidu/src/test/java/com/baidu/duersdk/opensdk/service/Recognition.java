package com.baidu.duersdk.opensdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.AttributionSourceState;
import android.content.Context;
import android.content.PermissionChecker;
import android.os.Bundle;
import android.permission.IPermissionChecker;
import android.speech.IRecognitionListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the recognition services: a client app's listener, and the system's permission
 * checker that the framework asks before it lets a client record.
 */
class Recognition {
    /** What the client app sees. */
    static class Client extends IRecognitionListener.Stub {
        final List<String> events = new ArrayList<String>();
        Bundle partial;
        Bundle results;
        float rms;
        /** A run of the same event is noted once. */
        void add(String event) { if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) events.add(event); }
        public void onReadyForSpeech(Bundle b) { add("ready"); }
        public void onBeginningOfSpeech() { add("begin"); }
        public void onRmsChanged(float v) { add("rms"); rms = Math.max(rms, v); }
        public void onBufferReceived(byte[] b) { }
        public void onEndOfSpeech() { add("end"); }
        public void onError(int e) { add("error " + e); }
        public void onResults(Bundle b) { add("results"); results = b; }
        public void onPartialResults(Bundle b) { add("partial"); partial = b; }
        public void onSegmentResults(Bundle b) { }
        public void onEndOfSegmentedSession() { }
        public void onLanguageDetection(Bundle b) { }
        public void onEvent(int t, Bundle b) { }
    }

    /** The system's permission checker, asked by the framework on every hop: it grants what the app holds. */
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

    /** Registers the permission checker and lets the app record, as a client's user would. */
    static void allowRecording() {
        ShadowServiceManager.addBinderService(Context.PERMISSION_CHECKER_SERVICE, IPermissionChecker.class, new Permissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }
}
