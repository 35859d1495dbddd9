/*
 * Builds each of the app's three activities under Robolectric, with one CloudServer for the whole
 * class, and checks that their key views exist, are shown and have click listeners. One test also
 * runs touch-mode recognition end to end. It queues a phrase for the microphone, starts recording
 * with a tap and collects every recognition event. It taps stop only after enough volume events
 * show that recording went on past the phrase, and the recognized words must then appear as a
 * toast.
 */
package com.baidu.duersdk.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.Speech;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;

import cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The three screens open after the app has started and show their views.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        // Started before any test and passed to OfflineSetting.stop after the last one, so all
        // tests share one server.
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /**
     * A missing id fails the instanceof check, because null is not a Button. A view that is hidden
     * or has no listener fails the second check.
     */
    private static void assertButtons(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertTrue(view instanceof Button);
            assertTrue(view.isShown() && view.hasOnClickListeners());
        }
    }

    @Test
    public void mainActivityShowsSixButtons() {
        // setup() takes the activity through create, start and resume until it is visible, so
        // isShown can be true.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertButtons(activity, R.id.playBtn, R.id.pauseBtn, R.id.resumeBtn, R.id.stopBtn, R.id.recStartBtn, R.id.sotpRecBtn);
    }

    @Test
    public void touchRecognitionRecordsUntilFinishedAndToastsTheWords() throws Exception {
        Speech.toMicrophone(Speech.say("weixin", "打开微信", true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears toasts left by earlier tests, so the null check below sees only toasts from this
        // run.
        ShadowToast.reset();
        activity.findViewById(R.id.recStartBtn).performClick();
        final List<String> events = new ArrayList<String>();
        // Volume events are stored as bare names so they can be counted. Every other event keeps
        // its params, as in "asr.ready {}".
        VoiceRecognitionManager.getInstance().registerEventManagerListener(activity,
                (name, params, data, offset, length) -> events.add(name.equals("asr.volume") ? name : name + " " + params));
        // the words and a second of quiet are over, and touch mode still records
        Speech.idleUntil(() -> Collections.frequency(events, "asr.volume") >= 35);
        // The first recorded event must be ready, even though the listener was registered after
        // the tap.
        assertEquals("asr.ready {}", events.get(0));
        assertTrue(events.contains("asr.begin {}"));
        assertFalse(events.contains("asr.end {}"));
        assertNull(ShadowToast.getLatestToast());
        // Waiting for asr.exit makes sure the result toast has been posted before it is read.
        activity.findViewById(R.id.sotpRecBtn).performClick();
        Speech.idleUntil(() -> events.contains("asr.exit {}"));
        assertEquals("打开微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineVoiceActivityShowsItsViews() {
        OfflineVoiceActivity activity = Robolectric.buildActivity(OfflineVoiceActivity.class).setup().get();
        assertButtons(activity, R.id.testInputBtn, R.id.clearBtn, R.id.startRecBtn, R.id.allQueryBtn,
                R.id.testFileLastBtn, R.id.testFileNextBtn);
        assertTrue(activity.findViewById(R.id.inputText) instanceof EditText);
        assertTrue(activity.findViewById(R.id.voiceInfoTv).isShown());
        // This class writes no query file. OfflineVoiceActivityTest writes a three-line one and
        // sees a total of 3.
        assertEquals("文件总个数：0 当前第：0", ((TextView) activity.findViewById(R.id.fileTestInfo)).getText().toString());
        assertEquals("点击识别", ((Button) activity.findViewById(R.id.startRecBtn)).getText().toString());
    }

    @Test
    public void autoTestActivityShowsItsLayout() {
        AutoTestActivity activity = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
        // The first child of the content frame is the root of the layout the activity set as its
        // content.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
