/*
 * Exercises the text-to-speech service under Robolectric, one fresh binding per test. bind()
 * resolves the service from the manifest, binds it and registers a Client callback under one
 * caller token. Each test then issues speak, synthesizeToFileDescriptor, stop or language calls
 * and waits on the Client's event list. The offline cloud server runs once for the whole class.
 * The HandedOverFd shadow turns a file descriptor into an integer key in a static map and back, so
 * toFile's descriptor can be handed to the engine. Spoken audio is judged by duration and loudness
 * through measure(), file output by its 44-byte WAV header, and CheckVoiceData by the result its
 * activity sets.
 */
package com.baidu.duersdk.opensdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.speech.tts.ITextToSpeechCallback;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.TextToSpeech;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.OfflineSetting;
import com.baidu.duersdk.opensdk.SDKPreferencesKeys;
import com.baidu.duersdk.opensdk.ttssetting.CheckVoiceData;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.tts.client.SpeechSynthesizer;

import cloud.CloudServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A client drives the TTS engine as android.speech.tts.TextToSpeech does: it finds the engine by
 * its TTS_SERVICE filter, binds it and calls its ITextToSpeechService binder with a caller token
 * and an ITextToSpeechCallback (Robolectric shadows TextToSpeech itself, so the binder is called
 * directly). Audio comes from the synthesizer stand-in on espeak-ng.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DuerTextToSpeechServiceTest.HandedOverFd.class)
public class DuerTextToSpeechServiceTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last.
     */
    static CloudServer cloud;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        // Started once for the class, so the requests of every test go to the same server until
        // tearDownCloud stops it.
        cloud = OfflineSetting.start();
    }

    @AfterClass
    public static void tearDownCloud() {
        OfflineSetting.stop(cloud);
    }

    /** The hand-over of a file descriptor to the engine's process (detachFd, adoptFd), which the JVM can't do. */
    @Implements(ParcelFileDescriptor.class)
    public static class HandedOverFd extends ShadowParcelFileDescriptor {
        /**
         * Keyed by the fake descriptor number. Entries are never removed, so the map only grows
         * and each detach gets a number not used before.
         */
        static final Map<Integer, ParcelFileDescriptor> detached = new HashMap<Integer, ParcelFileDescriptor>();
        @RealObject ParcelFileDescriptor real;

        @Implementation
        protected int detachFd() {
            // Numbering starts at 3, past 0 to 2. After two earlier detaches the size is 2, so the
            // next number is 5.
            int fd = detached.size() + 3;
            detached.put(fd, real);
            return fd;
        }

        @Implementation
        protected static ParcelFileDescriptor adoptFd(int fd) {
            // Returns null for a number that was never detached through this shadow.
            return detached.get(fd);
        }

        /** The engine's output stream closes the file itself. */
        @Implementation
        protected void close() {
        }
    }

    /** What the client app hears, per utterance id. */
    static class Client extends ITextToSpeechCallback.Stub {
        /**
         * Kept in arrival order, and callbacks can arrive on other threads. add() is synchronized
         * on the Client, so await() reads a consistent list.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * The PCM bytes of all utterances build up here until take() drains them.
         */
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        synchronized void add(String event) {
            events.add(event);
            // Wakes a waiting await() so it rechecks for its event at once instead of waiting out
            // its 100 ms poll.
            notifyAll();
        }

        public void onStart(String id) { add(id + " start"); }
        public void onSuccess(String id) { add(id + " done"); }
        public void onStop(String id, boolean started) { add(id + " stop " + started); }
        public void onError(String id, int code) { add(id + " error " + code); }
        public void onBeginSynthesis(String id, int rate, int format, int channels) {
            add(id + " begin " + rate + " " + format + " " + channels);
        }
        public synchronized void onAudioAvailable(String id, byte[] bytes) {
            // Only the first chunk of an utterance is logged as an event, but every chunk's bytes
            // still go into audio.
            if (!events.contains(id + " audio")) {
                add(id + " audio");
            }
            audio.write(bytes, 0, bytes.length);
        }
        /**
         * Word ranges are ignored, and no expected event list contains them.
         */
        public void onRangeStart(String id, int start, int end, int frame) { }

        /** Waits for the event and returns the events so far. */
        synchronized List<String> await(String event) throws InterruptedException {
            // Limits the wait to 20 seconds. On timeout the events so far are still returned, and
            // the test's assertions then fail instead of hanging.
            long end = System.currentTimeMillis() + 20000;
            while (!events.contains(event) && System.currentTimeMillis() < end) {
                wait(100);
            }
            // Returns a copy, so the caller can inspect it while callbacks keep adding to the
            // list.
            return new ArrayList<String>(events);
        }

        synchronized byte[] take() {
            byte[] bytes = audio.toByteArray();
            // Reset so that the next measure() sees only the audio that arrives after this call.
            audio.reset();
            return bytes;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one token every call passes, so speak, stop and synthesis requests are tied to the
     * callback that setCallback registered under it.
     */
    private final IBinder caller = new Binder();
    private final Client client = new Client();
    /**
     * Created in bind() and destroyed in unbind(), once per test.
     */
    private ServiceController<DuerTextToSpeechService> service;
    private ITextToSpeechService engine;

    @Before
    public void bind() throws Exception {
        // Limiting the query to this package finds the engine this app's manifest declares.
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        // If no service matches, get(0) throws and fails the test before anything is bound.
        ServiceInfo info = found.get(0).serviceInfo;
        assertEquals(DuerTextToSpeechService.class.getName(), info.name);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), TextToSpeech.Engine.SERVICE_META_DATA);
        // Skips the document start and any text until the root element, whose name is checked
        // next.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("tts-engine", xml.getName());
        // create() runs onCreate before the onBind call below.
        service = Robolectric.buildService(DuerTextToSpeechService.class, intent).create();
        engine = ITextToSpeechService.Stub.asInterface(service.get().onBind(intent));
        // Registers the client before any request, so that every later event reaches it.
        engine.setCallback(caller, client);
    }

    @After
    public void unbind() {
        service.destroy();
    }

    /**
     * Rate and pitch use the framework's units, in which 100 is normal. A null volume leaves the
     * volume key out entirely.
     */
    private static Bundle params(int rate, int pitch, String volume) {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_RATE, rate);
        params.putInt(TextToSpeech.Engine.KEY_PARAM_PITCH, pitch);
        if (volume != null) {
            params.putString("com.baidu.duersdk.opensdk:volume", volume);
        }
        return params;
    }

    /** Seconds and RMS level of 16-bit little-endian mono PCM at 16 kHz. */
    private static double[] measure(byte[] pcm, int from) {
        ByteBuffer b = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        // Counts the 16-bit samples after byte offset from. An odd trailing byte is dropped by the
        // integer division.
        int n = (pcm.length - from) / 2;
        for (int i = 0; i < n; i++) {
            double v = b.getShort(from + 2 * i);
            sum += v * v;
        }
        System.out.println(String.format("%.2f s, rms %.0f", n / 16000.0, Math.sqrt(sum / n)));
        // Duration is samples divided by 16000, and level is the square root of the mean square.
        // For example, 64000 bytes after from give 32000 samples, which is 2.00 s.
        return new double[] {n / 16000.0, Math.sqrt(sum / n)};
    }

    /** Synthesizes text into a new WAV file as TextToSpeech.synthesizeToFile does; returns the file's bytes. */
    private byte[] toFile(String text, Bundle params, String id) throws Exception {
        // deleteOnExit removes the file when the JVM exits, not at the end of the test.
        File file = File.createTempFile("tts", ".wav");
        file.deleteOnExit();
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        assertEquals(TextToSpeech.SUCCESS, engine.synthesizeToFileDescriptor(caller, text, fd, params, id));
        // The file is read only after the done event, so it holds the full synthesis rather than
        // whatever was written when the call returned.
        client.await(id + " done");
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the 44-byte WAV header: channels at byte 22, sample rate at 24, bits per sample
        // at 34, data length at 40. A 3 s clip has data length 96000 and file length 96044.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(16000, h.getInt(24));
        assertEquals(1, h.getShort(22));
        assertEquals(16, h.getShort(34));
        assertEquals(wav.length - 44, h.getInt(40));
        return wav;
    }

    @Test
    public void speaksTextAndSkipsAnEmptyOne() throws Exception {
        PreferenceUtil.saveStringEncrypt(app, SDKPreferencesKeys.KEY_CUID, "cuid-1");
        // An empty text is still accepted with SUCCESS. The event set below shows that it produces
        // no events, since only the zh events appear.
        assertEquals(TextToSpeech.SUCCESS, engine.speak(caller, "", TextToSpeech.QUEUE_ADD, new Bundle(), "empty"));
        assertEquals(TextToSpeech.SUCCESS, engine.speak(caller, "你好，今天天气很好。", TextToSpeech.QUEUE_ADD, new Bundle(), "zh"));
        List<String> events = client.await("zh done");
        // the framework's audio thread reports the start when playback begins
        assertEquals("[zh audio, zh begin 16000 2 1, zh done, zh start]", new TreeSet<String>(events).toString());
        assertEquals("zh done", events.get(events.size() - 1));
        double[] audio = measure(client.take(), 0);
        // Requires more than one second of sound with an RMS above 1000, which rules out silence.
        assertTrue(audio[0] > 1 && audio[1] > 1000);
        // a request without a device id keeps the stored one
        assertEquals("cuid-1", PreferenceUtil.getStringEncrypt(app, SDKPreferencesKeys.KEY_CUID, ""));
    }

    @Test
    public void synthesizesToAFileWithRatePitchAndVolume() throws Exception {
        String text = "Hello world, this is a test of speech synthesis. The quick brown fox jumps over the lazy dog.";
        // Rate 100 and pitch 100 are normal speed and pitch, with no volume key.
        byte[] normal = toFile(text, params(100, 100, null), "normal");
        // For file synthesis the exact order is pinned: begin, start, the first audio chunk, then
        // done.
        assertEquals("[normal begin 16000 2 1, normal start, normal audio, normal done]", client.events.toString());
        // Rate 600, pitch 50 and volume 5 must give under 80% of the normal length and under half
        // its RMS.
        byte[] fast = toFile(text, params(600, 50, "5"), "fast");
        // Offset 44 skips the WAV header, so only samples are measured.
        double[] a = measure(normal, 44);
        double[] b = measure(fast, 44);
        assertTrue(a[0] > 4 && a[1] > 1000);
        // For example, if the normal clip is 5 s at RMS 4000, the fast one must be shorter than 4
        // s and quieter than 2000.
        assertTrue(b[0] < a[0] * 0.8 && b[1] < a[1] * 0.5);
        // pitch 50 is TTSImpl's 2, kept for its synthesizer's next initialization
        assertEquals(2, PreferenceUtil.getInt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_PITCH", -1));
    }

    @Test
    public void languagesAsWritten() throws Exception {
        // Codes are three-letter, as the framework passes them. zho-CHN and eng-USA match down to
        // the country, eng-GBR matches only the language, and fra matches nothing.
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, engine.isLanguageAvailable("zho", "CHN", ""));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, engine.isLanguageAvailable("eng", "USA", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE, engine.isLanguageAvailable("eng", "GBR", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, engine.isLanguageAvailable("fra", "FRA", ""));
        // loadLanguage answers with the same levels, and an empty country gives language-level
        // availability.
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, engine.loadLanguage(caller, "zho", "CHN", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE, engine.loadLanguage(caller, "eng", "", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, engine.loadLanguage(caller, "deu", "DEU", ""));
    }

    @Test
    public void stopEndsAPendingRequest() throws Exception {
        String text = "This is a long text that takes many seconds to speak, so that the client can stop it"
                + " while it is still being played. It goes on and on, and then it goes on a little more.";
        engine.speak(caller, text, TextToSpeech.QUEUE_ADD, new Bundle(), "long");
        // Waits until audio is flowing, so stop hits a request that has already started.
        client.await("long audio");
        assertEquals(TextToSpeech.SUCCESS, engine.stop(caller));
        engine.speak(caller, "Hi.", TextToSpeech.QUEUE_ADD, new Bundle(), "next");
        List<String> events = client.await("next done");
        // The stopped utterance reports onStop with started true and never done, and the request
        // queued after stop still completes last.
        assertTrue(events.contains("long stop true") && !events.contains("long done"));
        assertEquals("next done", events.get(events.size() - 1));
    }

    @Test
    public void aRefusedTextEndsTheRequest() throws Exception {
        // A completed request comes first, so the synthesizer has been used before it is released.
        toFile("One.", params(100, 100, null), "one");
        // the synthesizer goes away: TTSImpl's next synthesize is refused at once (state 4)
        SpeechSynthesizer.getInstance().release();
        engine.speak(caller, "Two.", TextToSpeech.QUEUE_ADD, params(100, 100, null), "two");
        // a changed rate re-initializes TTSImpl's synthesizer
        engine.speak(caller, "Three.", TextToSpeech.QUEUE_ADD, params(300, 100, null), "three");
        // Only the first five events are pinned: nothing from two appears before three's begin, so
        // the refused text produces no start or audio first.
        assertEquals("[one begin 16000 2 1, one start, one audio, one done, three begin 16000 2 1]",
                client.await("three done").subList(0, 5).toString());
    }

    /** CheckVoiceData, started for a result with CHECK_TTS_DATA: its result code and voices. */
    private String check(String... voices) {
        // Resolving the intent checks that the manifest routes ACTION_CHECK_TTS_DATA to
        // CheckVoiceData.
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA).setPackage(app.getPackageName());
        assertEquals(CheckVoiceData.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // With no voices given the extra is left out, and the activity then answers for all of its
        // voices.
        if (voices.length > 0) {
            intent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, new ArrayList<String>(Arrays.asList(voices)));
        }
        // setup() drives the activity through its lifecycle, and the activity must set its result
        // and finish during it.
        Activity activity = Robolectric.buildActivity(CheckVoiceData.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        // Builds the result code, the available list and the unavailable list into one string, for
        // example "1 [eng-USA] []".
        return shadowOf(activity).getResultCode() + " " + data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)
                + " " + data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);
    }

    @Test
    public void checkVoiceDataAnswersWithTheVoices() {
        // Unknown voices and the empty string appear in neither list. The code here is 1, with one
        // voice available.
        assertEquals("1 [eng-USA] []", check("eng-USA", "fra-FRA", ""));
        assertEquals("1 [zho-CHN, eng-USA] []", check());
        // When no requested voice is available, the code is 0 and both lists are empty.
        assertEquals("0 [] []", check("fra-FRA"));
    }
}
