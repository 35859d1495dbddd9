package com.baidu.duersdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.tts.client.SpeechSynthesizer;

import cloud.CloudServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * TTSImpl's rules on the synthesizer stand-in: how the service's speed, pitch and volume become the
 * engine's, and the state codes its listeners get.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSImplTest {
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    private final TTSImpl speech = (TTSImpl) DuerSDKFactory.getDuerSDK().getSpeech();
    private final List<Integer> states = new ArrayList<Integer>();
    private int bytes;
    private final TTSInterface.ITTSListener listener = new TTSInterface.ITTSListener() {
        public synchronized void onStateChanged(int state) {
            // the data state (6) comes once per chunk: counted once
            if (state != 6 || !states.contains(6)) {
                states.add(state);
            }
            notifyAll();
        }

        public synchronized void onSynthesizeDataArrived(String id, byte[] data, int progress) {
            bytes += data.length;
        }
    };

    @After
    public void removeListener() {
        speech.removeTTSStateListener(listener);
    }

    /** The listener's states once the last one is the given state, at most 20 s later. */
    private String await(int state) throws InterruptedException {
        synchronized (listener) {
            long end = System.currentTimeMillis() + 20000;
            while ((states.isEmpty() || states.get(states.size() - 1) != state) && System.currentTimeMillis() < end) {
                listener.wait(100);
            }
            String seen = states.toString();
            states.clear();
            return seen;
        }
    }

    /** setTTS with the service's values; the saved speed, volume and pitch once TTSImpl has re-initialized. */
    private String set(int speed, int volume, int pitch) {
        speech.setTTS(new Intent().putExtra("tts_speed", speed).putExtra("tts_volumn", volume).putExtra("tts_pitch", pitch));
        speech.resume(); // waits for the re-initialization, which holds TTSImpl's lock
        Context context = DuerSDKImpl.getInstance().getmContext();
        return PreferenceUtil.getInt(context, "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_SPEED", -1) + " "
                + PreferenceUtil.getInt(context, "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_VOLUMN", -1) + " "
                + PreferenceUtil.getInt(context, "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_PITCH", -1);
    }

    @Test
    public void speedPitchAndVolumeAreConvertedAndClamped() {
        // speed 0..600 (API > 23) and pitch 0..400 with 100 as normal map to 0..9; volume is clamped to 0..15
        assertEquals("2 0 2", set(50, -3, 50));
        assertEquals("6 15 6", set(300, 20, 200));
        assertEquals("9 15 9", set(600, 15, 400));
        assertEquals("9 7 5", set(700, 7, -5));
        assertEquals("5 9 5", set(100, 9, 100));
    }

    @Test
    public void statesReachTheListeners() throws Exception {
        speech.addTTSStateListener(listener);
        speech.synthesize("Hello.");
        assertEquals("[5, 6, 7]", await(7));
        assertTrue(bytes > 8000);
        speech.play("Hi.");
        assertEquals("[5, 6, 1, 7, 3]", await(3));
        speech.play("这是一个比较长的句子，要说好几秒钟。");
        assertEquals("[5, 6, 1]", await(1));
        speech.pause();
        speech.resume();
        speech.stop();
        Thread.sleep(500);
        // pause gives 2, resume nothing, stop 3 and nothing after it (a chunk may come before the pause takes hold)
        assertEquals("[2, 3]", await(3).replace("6, ", ""));
        // a synthesizer that refuses the text
        SpeechSynthesizer.getInstance().release();
        speech.play("Hi.");
        assertEquals("[4]", await(4));
    }
}
