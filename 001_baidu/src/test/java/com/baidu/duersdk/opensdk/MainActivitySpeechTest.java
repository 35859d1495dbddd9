/*
 * Drives the synthesizer through MainActivity's play, pause, resume and stop buttons. It measures
 * the result by the PCM bytes that Robolectric's ShadowAudioTrack hands to a listener. A byte
 * count read and written under one lock must grow after play and resume and freeze after pause and
 * stop, while a TTS state listener records each change of state once. The played samples must be
 * loud enough to be a voice, and the CloudServer must receive one type-111 log per play.
 */
package com.baidu.duersdk.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.tts.TTSInterface;

import cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MainActivity's speech buttons: play speaks its text through the synthesizer stand-in's
 * AudioTrack, pause, resume and stop act on it, and each play sends one type-111 log.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySpeechTest {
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
     * TTS states in arrival order with consecutive repeats dropped, so a run of the same state is
     * recorded once.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    /**
     * Every byte written to any AudioTrack during the test; its size is the measure of playback
     * progress.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    /**
     * Reads the size under the same lock the audio listener writes under.
     */
    private int played() {
        synchronized (played) {
            return played.size();
        }
    }

    /** Waits until the condition holds, at most 10 s. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper on each pass so posted callbacks run, and polls every 20 ms. The
        // final assert turns a timeout into a failure instead of a quiet return.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The behavior of each type-111 log the cloud stand-in received. */
    private static List<Object> logs111() {
        List<Object> logs = new ArrayList<Object>();
        for (CloudServer.Received r : cloud.received()) {
            // The type is cast to Number so that any boxed integral type compares by intValue.
            if (r.kind().equals("log") && ((Number) r.field("type")).intValue() == 111) {
                logs.add(((Map<?, ?>) r.field("content")).get("behavior"));
            }
        }
        return logs;
    }

    @Test
    public void buttonsPlayPauseResumeAndStopTheSpeech() throws Exception {
        // Registered before the first play, so no output is lost.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (played) {
                played.write(bytes, 0, bytes.length);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DuerSDKFactory.getDuerSDK().getSpeech().addTTSStateListener(new TTSInterface.ITTSListener() {
            public void onStateChanged(int state) {
                synchronized (states) {
                    // The Integer taken from the list is unboxed against the int, so the
                    // comparison is by value.
                    if (states.isEmpty() || states.get(states.size() - 1) != state) {
                        states.add(state);
                    }
                }
            }

            public void onSynthesizeDataArrived(String id, byte[] data, int progress) {
            }
        });
        activity.findViewById(R.id.playBtn).performClick();
        // 32000 bytes are 16000 16-bit samples, enough to be sure playback is running before the
        // pause.
        await(() -> played() > 32000);
        activity.findViewById(R.id.pauseBtn).performClick();
        // The 300 ms let writes already under way finish before the count is taken. The count must
        // then stay the same over a further 700 ms.
        Thread.sleep(300);
        int paused = played();
        Thread.sleep(700);
        assertEquals(paused, played());
        activity.findViewById(R.id.resumeBtn).performClick();
        // Resuming must add at least 16000 more bytes beyond the count taken at the pause.
        await(() -> played() > paused + 16000);
        activity.findViewById(R.id.stopBtn).performClick();
        // Same pattern as the pause: settle for 200 ms, take the count, and check it does not move
        // over 500 ms.
        Thread.sleep(200);
        int stopped = played();
        Thread.sleep(500);
        assertEquals(stopped, played());
        synchronized (states) {
            // synthesis started, data, playback started ... paused ... stopped, and nothing after
            assertEquals("[5, 6, 1, 6]", states.subList(0, 4).toString());
            // State 2 must appear after the first entry, and state 3 must be the last one
            // recorded.
            assertTrue(states.indexOf(2) > 0 && states.indexOf(3) == states.size() - 1);
        }

        // the speech is a voice: its level, over the 2.5 s or more played
        ByteBuffer pcm = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The bytes are read as little-endian signed 16-bit samples, and stopped / 2 samples cover
        // exactly what played up to the stop.
        double sum = 0;
        for (int i = 0; i < stopped / 2; i++) {
            double v = pcm.getShort();
            sum += v * v;
        }
        // The root mean square must exceed 1000. For example, samples that are all ±2000 give
        // 2000, and silence gives 0.
        assertTrue(Math.sqrt(sum / (stopped / 2)) > 1000);

        // one type-111 log per play
        await(() -> logs111().size() == 1);
        // A second play must push output at least 16000 bytes past the count taken at the first
        // stop before it is stopped.
        activity.findViewById(R.id.playBtn).performClick();
        await(() -> played() > stopped + 16000);
        activity.findViewById(R.id.stopBtn).performClick();
        await(() -> logs111().size() == 2);
        // The extra wait gives a third log time to arrive, so the exact two-item list below shows
        // that none was sent.
        Thread.sleep(500);
        assertEquals("[tts_synthesize, tts_synthesize]", logs111().toString());
    }
}
