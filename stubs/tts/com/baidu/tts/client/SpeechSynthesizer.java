// Stand-in for the speech SDK's synthesizer: speaks through Debian's espeak-ng and plays the PCM on an AudioTrack.
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.baidu.tts.auth.AuthInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The synthesizer singleton. speak and synthesize queue the text and return at once; one engine thread hands each
 * text to espeak-ng (Mandarin when it holds Chinese characters, English otherwise), turns the WAV into 16 kHz
 * 16-bit little-endian mono PCM and reports it in chunks. Speed, pitch and volume are read from the params when a
 * text is queued. Model, licence and product params are kept but not used: espeak-ng needs no model files.
 */
public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_PRODUCT_ID = "product_id";
    public static final String PARAM_SPEAKER = "speaker";
    /** "0" (slowest) to "9", "5" is normal. */
    public static final String PARAM_SPEED = "speed";
    /** "0" (lowest) to "9", "5" is normal. */
    public static final String PARAM_PITCH = "pitch";
    /** "0" (silent) to "15" (loudest). */
    public static final String PARAM_VOLUME = "volume";
    /** Bitrate of the online transport; the output here is always PCM. */
    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String AUDIO_BITRATE_AMR_6K6 = "amr_6k6";
    public static final String AUDIO_BITRATE_AMR_15K85 = "amr_15k85";
    public static final String MIX_MODE_DEFAULT = "default";

    private static final int SAMPLE_RATE = 16000;
    /** 200 ms of PCM per onSynthesizeDataArrived. */
    private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 5;
    /** How far the writes to the AudioTrack may run ahead of the playback clock. */
    private static final long LEAD_NANOS = 400000000L;

    private static SpeechSynthesizer sInstance;

    private final Object mLock = new Object();
    private final Map<String, String> mParams = new HashMap<String, String>();
    private volatile SpeechSynthesizerListener mListener;
    /** espeak-ng's path once initTts found it; speak and synthesize fail before that. */
    private volatile String mEspeak;
    /** The engine thread with its queue; null while there is nothing to do. Guarded by mLock. */
    private Worker mWorker;
    private int mNextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    /** Neither espeak-ng nor the AudioTrack needs the context. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public int setParam(String key, String value) {
        synchronized (mParams) {
            mParams.put(key, value);
        }
        return 0;
    }

    /** Credentials for the licence server, which this stand-in has not: auth refuses whatever they are. */
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    /** The licence check. There is no licence server here, so it always refuses; synthesis does not depend on it. */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new SpeechError("licence check refused for mode " + mode + ": no licence"));
    }

    /** Finds espeak-ng on the PATH. May be called again at any time; queued texts carry on. */
    public int initTts(TtsMode mode) {
        String found = null;
        String path = System.getenv("PATH");
        for (String dir : (path != null ? path : "/usr/bin").split(File.pathSeparator)) {
            File file = new File(dir, "espeak-ng");
            if (found == null && file.canExecute()) {
                found = file.getPath();
            }
        }
        mEspeak = found;
        return found != null ? 0 : -1;
    }

    /** espeak-ng brings its English voice, so the model files are not read. */
    public int loadEnglishModel(String textModelPath, String speechModelPath) {
        return mEspeak != null ? 0 : -1;
    }

    /** Synthesizes and plays the text; &lt;0 without a listener or an initialized engine. */
    public int speak(String text) {
        return enqueue(text, true);
    }

    /** Synthesizes the text into PCM chunks without playing it; &lt;0 as for speak. */
    public int synthesize(String text) {
        return enqueue(text, false);
    }

    /** Pauses the playback; queued texts wait. */
    public void pause() {
        synchronized (mLock) {
            Worker w = mWorker;
            if (w != null && !w.paused) {
                w.paused = true;
                if (w.playingSince >= 0) {
                    w.played += System.nanoTime() - w.playingSince;
                    w.playingSince = -1;
                    w.track.pause();
                }
            }
        }
    }

    public void resume() {
        synchronized (mLock) {
            Worker w = mWorker;
            if (w != null && w.paused) {
                w.paused = false;
                if (w.track != null) {
                    w.track.play();
                    w.playingSince = System.nanoTime();
                }
                mLock.notifyAll();
            }
        }
    }

    /**
     * Ends synthesis and playback and drops the queue; no event follows for those texts. It does not wait for the
     * engine thread, which may be inside a listener: that thread ends on its own and a later text gets a new one.
     */
    public void stop() {
        synchronized (mLock) {
            Worker w = mWorker;
            mWorker = null;
            if (w != null) {
                w.cancelled = true;
                w.queue.clear();
                if (w.process != null) {
                    w.process.destroy();
                }
                if (w.track != null) {
                    w.track.pause();
                    w.track.flush();
                }
                mLock.notifyAll();
            }
        }
    }

    /** Stops and drops this instance; getInstance then hands out a new one. */
    public void release() {
        stop();
        mListener = null;
        mEspeak = null;
        synchronized (SpeechSynthesizer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private int enqueue(String text, boolean play) {
        if (text == null || mEspeak == null || mListener == null) {
            return -1;
        }
        Utterance u = new Utterance();
        u.text = text;
        u.play = play;
        u.speed = intParam(PARAM_SPEED, 5, 9);
        u.pitch = intParam(PARAM_PITCH, 5, 9);
        u.volume = intParam(PARAM_VOLUME, 9, 15);
        synchronized (mLock) {
            u.id = String.valueOf(mNextId++);
            if (mWorker == null) {
                mWorker = new Worker();
                mWorker.start();
            }
            mWorker.queue.add(u);
        }
        return 0;
    }

    private int intParam(String key, int defaultValue, int max) {
        String value;
        synchronized (mParams) {
            value = mParams.get(key);
        }
        try {
            return Math.max(0, Math.min(max, Integer.parseInt(value.trim())));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static class Utterance {
        String id;
        String text;
        boolean play;
        int speed;
        int pitch;
        int volume;
    }

    /** The engine thread: works through its queue and ends when it is empty or stopped. */
    private class Worker extends Thread {
        // All guarded by mLock.
        final LinkedList<Utterance> queue = new LinkedList<Utterance>();
        boolean cancelled;
        boolean paused;
        Process process;
        AudioTrack track;
        /** Nanoseconds played before the last pause, and since when it plays (-1 while not playing). */
        long played;
        long playingSince = -1;

        Worker() {
            super("tts-engine");
            setDaemon(true);
        }

        /** The listener, or null once this thread is stopped. */
        SpeechSynthesizerListener listener() {
            synchronized (mLock) {
                return cancelled ? null : mListener;
            }
        }

        @Override
        public void run() {
            while (true) {
                Utterance u;
                synchronized (mLock) {
                    if (cancelled || queue.isEmpty()) {
                        if (mWorker == this) {
                            mWorker = null;
                        }
                        return;
                    }
                    u = queue.removeFirst();
                }
                try {
                    say(u);
                } catch (Throwable e) {
                    SpeechSynthesizerListener l = listener();
                    if (l != null) {
                        l.onError(u.id, new SpeechError(e.toString()));
                    }
                } finally {
                    synchronized (mLock) {
                        if (track != null) {
                            track.release();
                            track = null;
                        }
                        playingSince = -1;
                        played = 0;
                    }
                }
            }
        }

        private void say(Utterance u) throws Exception {
            byte[] pcm = toPcm16k(runEspeak(u));
            SpeechSynthesizerListener l = listener();
            if (l == null) {
                return;
            }
            l.onSynthesizeStart(u.id);
            boolean started = false;
            for (int offset = 0; offset < pcm.length; offset += CHUNK_BYTES) {
                int end = Math.min(pcm.length, offset + CHUNK_BYTES);
                byte[] chunk = new byte[end - offset];
                System.arraycopy(pcm, offset, chunk, 0, chunk.length);
                int progress = (int) ((long) u.text.length() * end / pcm.length);
                if ((l = listener()) == null) {
                    return;
                }
                l.onSynthesizeDataArrived(u.id, chunk, progress);
                if (u.play) {
                    if (!started && !(started = startPlayback(u))) {
                        return;
                    }
                    // Keeps the writes at most LEAD_NANOS ahead of what has been played (also while paused).
                    if (!waitPlayed(nanos(offset) - LEAD_NANOS)) {
                        return;
                    }
                    AudioTrack t;
                    synchronized (mLock) {
                        t = track;
                    }
                    t.write(chunk, 0, chunk.length);
                    if ((l = listener()) == null) {
                        return;
                    }
                    l.onSpeechProgressChanged(u.id, progress);
                }
            }
            if (u.play && !started && !startPlayback(u)) {
                return;
            }
            if ((l = listener()) == null) {
                return;
            }
            l.onSynthesizeFinish(u.id);
            if (u.play) {
                if (!drain(pcm.length / 2)) {
                    return;
                }
                if ((l = listener()) != null) {
                    l.onSpeechFinish(u.id);
                }
            }
        }

        /** Opens and starts the AudioTrack once not paused; false when stopped. */
        private boolean startPlayback(Utterance u) throws InterruptedException {
            synchronized (mLock) {
                while (paused && !cancelled) {
                    mLock.wait();
                }
                if (cancelled) {
                    return false;
                }
                int size = Math.max(SAMPLE_RATE * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
                AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                if (t.getState() != AudioTrack.STATE_INITIALIZED) {
                    t.release();
                    throw new IllegalStateException("AudioTrack not initialized");
                }
                track = t;
                track.play();
                playingSince = System.nanoTime();
            }
            SpeechSynthesizerListener l = listener();
            if (l != null) {
                l.onSpeechStart(u.id);
            }
            return l != null;
        }

        private long playedNanos() {
            return played + (playingSince < 0 ? 0 : System.nanoTime() - playingSince);
        }

        /** Waits until the playback clock reaches target; false when stopped. */
        private boolean waitPlayed(long target) throws InterruptedException {
            synchronized (mLock) {
                long left = target - playedNanos();
                while (!cancelled && (paused || left > 0)) {
                    mLock.wait(paused ? 0 : left / 1000000 + 1);
                    left = target - playedNanos();
                }
                return !cancelled;
            }
        }

        /** Waits until the AudioTrack has played all frames, bounded by the playback clock; false when stopped. */
        private boolean drain(int frames) throws InterruptedException {
            long duration = nanos(frames * 2);
            while (true) {
                synchronized (mLock) {
                    if (cancelled) {
                        return false;
                    }
                    long now = playedNanos();
                    if (now >= duration && track.getPlaybackHeadPosition() >= frames
                            || now >= duration + 1000000000L) {
                        return true;
                    }
                    mLock.wait(paused ? 0 : 20);
                }
            }
        }

        /** Runs espeak-ng on the text and returns its WAV output. */
        private byte[] runEspeak(Utterance u) throws IOException, InterruptedException {
            boolean chinese = false;
            for (int i = 0; i < u.text.length() && !chinese; i++) {
                char c = u.text.charAt(i);
                chinese = c >= '\u3400' && c <= '\u9fff';
            }
            ProcessBuilder builder = new ProcessBuilder(mEspeak, "--stdout", "--stdin", "-b", "1",
                    "-v", chinese ? "cmn" : "en",
                    "-s", String.valueOf(80 + 19 * u.speed),   // words per minute: 80, 175 at 5, 251
                    "-p", String.valueOf(5 + 9 * u.pitch),     // 5, 50 at 5, 86
                    "-a", String.valueOf(100 * u.volume / 15)); // 0, 60 at 9, espeak-ng's normal 100 at 15
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            final Process p = builder.start();
            synchronized (mLock) {
                if (cancelled) {
                    p.destroy();
                    throw new InterruptedException("stopped");
                }
                process = p;
            }
            final byte[] text = u.text.getBytes("UTF-8");
            // espeak-ng writes while it reads, so the text goes in from another thread.
            Thread feeder = new Thread("tts-espeak-input") {
                @Override
                public void run() {
                    try {
                        OutputStream out = p.getOutputStream();
                        out.write(text);
                        out.close();
                    } catch (IOException e) {
                        // espeak-ng ended early; its exit code tells.
                    }
                }
            };
            feeder.setDaemon(true);
            feeder.start();
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                wav.write(buffer, 0, n);
            }
            int exit = p.waitFor();
            synchronized (mLock) {
                process = null;
                if (cancelled) {
                    throw new InterruptedException("stopped");
                }
            }
            if (exit != 0) {
                throw new IOException("espeak-ng exited with " + exit);
            }
            return wav.toByteArray();
        }
    }

    private static long nanos(long pcmBytes) {
        return pcmBytes * 500000000L / SAMPLE_RATE;
    }

    /** 16-bit mono WAV at any rate to 16 kHz 16-bit little-endian PCM, by linear interpolation. */
    static byte[] toPcm16k(byte[] wav) throws IOException {
        if (wav.length == 0) {
            return wav;
        }
        int rate = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, "US-ASCII");
            int size = le32(wav, pos + 4);
            if (id.equals("fmt ")) {
                rate = le32(wav, pos + 12);
                if ((wav[pos + 10] & 0xff) != 1 || (wav[pos + 22] & 0xff) != 16) {
                    throw new IOException("espeak-ng gave no 16-bit mono WAV");
                }
            } else if (id.equals("data") && rate > 0) {
                // A streamed WAV states no real data size: the samples run to the end.
                int samples = (wav.length - pos - 8) / 2;
                int count = (int) ((long) samples * SAMPLE_RATE / rate);
                byte[] out = new byte[count * 2];
                for (int i = 0; i < count; i++) {
                    double at = (double) i * rate / SAMPLE_RATE;
                    int j = (int) at;
                    int a = (short) ((wav[pos + 8 + 2 * j] & 0xff) | (wav[pos + 9 + 2 * j] << 8));
                    int b = j + 1 < samples
                            ? (short) ((wav[pos + 10 + 2 * j] & 0xff) | (wav[pos + 11 + 2 * j] << 8)) : a;
                    int v = (int) Math.round(a + (b - a) * (at - j));
                    out[2 * i] = (byte) v;
                    out[2 * i + 1] = (byte) (v >> 8);
                }
                return out;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("espeak-ng gave no WAV data");
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
