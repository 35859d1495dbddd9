// Stand-in for the speech SDK's recognition engine: energy VAD on 16 kHz PCM, words from the transcript beside the audio file,
// and online the speech server's answer to them from the setting's url.
package com.baidu.speech.asr;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes asr.start/stop/cancel and asr.kws.load/unload, one at a time, and runs each session on its own thread. The
 * audio is 16 kHz 16-bit mono PCM from "infile", or from the microphone when there is none, read in 100 ms blocks at
 * the speed of speech. Every block gives an asr.volume; speech starts at the first block above the energy threshold
 * and, with "model-vad", ends after "vad.endpoint-timeout" ms below it ("touch" records until asr.stop). The words
 * are the text of "&lt;infile&gt;.txt"; from the microphone, of "&lt;file&gt;.txt" where the system property
 * "microphone" names the file that the host's microphone hears. Online ("decoder" 0), the words and
 * "decoder-server.pam" (the Duer message) go to "url" as {"words","decoder-server.pam"}; the server answers
 * {"status","msg","data"}, and its "data" (the Duer reply, absent when there is none) comes back as
 * third_result chunks between the final result and asr.finish. Events reach the listeners on the main looper.
 */
public class EventManagerAsr implements EventManager {
    private static final String TAG = "EventManagerAsr";
    private static final int SAMPLE_RATE = 16000;
    private static final int BLOCK_MS = 100;
    private static final int BLOCK_BYTES = SAMPLE_RATE * 2 * BLOCK_MS / 1000;
    /** A block whose level is above this many dB below full scale is speech. */
    private static final double SPEECH_DB = -40;
    private static final int DEFAULT_ENDPOINT_MS = 800;
    /** model-vad gives up when no speech has started within this time. */
    private static final int NO_SPEECH_MS = 5000;
    /** Offline decoding without loaded slot data; 10 is the offline engine's class, as in the project's (10, 10012). */
    private static final int ERROR_OFFLINE = 10;
    /** The speech server can't be reached: the pair that the recognition proxy's kill rule counts. */
    private static final int NETWORK_SUB_ERROR = 2005;
    /** Characters of the Duer reply per third_result chunk. */
    private static final int CHUNK_CHARS = 512;

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Session session;
    private String offlineSlotData;

    public EventManagerAsr(Context context) {
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        try {
            if ("asr.start".equals(name)) {
                Session previous = session;
                if (previous != null) {
                    previous.cancel();
                }
                session = new Session(new JSONObject(params), previous);
                session.thread.start();
            } else if ("asr.stop".equals(name)) {
                if (session != null) {
                    session.stopped = true;
                }
            } else if ("asr.cancel".equals(name)) {
                if (session != null) {
                    session.cancel();
                }
            } else if ("asr.kws.load".equals(name)) {
                offlineSlotData = new JSONObject(params).optString("slot-data", "{}");
            } else if ("asr.kws.unload".equals(name)) {
                offlineSlotData = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "send " + name + " failed", e);
        }
    }

    private class Session implements Runnable {
        private final JSONObject params;
        private final Session previous;
        private final boolean offlineLoaded = offlineSlotData != null;
        private final String sn = UUID.randomUUID().toString();
        final Thread thread = new Thread(this, "asr-session");
        volatile boolean stopped;
        private boolean over;

        Session(JSONObject params, Session previous) {
            this.params = params;
            this.previous = previous;
        }

        /** Ends the session at once with asr.exit only; nothing else of it is delivered afterwards. */
        synchronized void cancel() {
            stopped = true;
            if (!over) {
                over = true;
                post("asr.exit", "{}");
            }
        }

        private synchronized boolean isOver() {
            return over;
        }

        private void emit(String name, String json) {
            emit(name, json, null);
        }

        private synchronized void emit(String name, String json, byte[] data) {
            if (!over) {
                post(name, json, data);
            }
        }

        private synchronized void finish(int error, int subError, String desc, String text) {
            if (!over) {
                post("asr.finish", result(null, text, error, subError, desc));
                post("asr.exit", "{}");
                over = true;
            }
        }

        /** A partial or final result (type given), or the finish params (type null); sn goes in "origin_result". */
        private String result(String type, String text, int error, int subError, String desc) {
            try {
                JSONObject origin = new JSONObject().put("sn", sn);
                if (type == null) {
                    origin.put("error", error).put("sub_error", subError).put("desc", desc);
                }
                if (text != null) {
                    origin.put("results_recognition", new JSONArray().put(text));
                }
                JSONObject json = new JSONObject(origin.toString()).put("origin_result", origin);
                if (type != null) {
                    json.put("result_type", type).put("best_result", text);
                }
                return json.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.thread.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            if (params.optInt("decoder", 0) == 1 && !offlineLoaded) {
                finish(ERROR_OFFLINE, 10005, "Offline engine not loaded.", null);
                return;
            }
            String infile = params.optString("infile", "");
            String outfile = params.optString("outfile", "");
            boolean touch = "touch".equals(params.optString("vad"));
            int endpointMs = params.optInt("vad.endpoint-timeout", DEFAULT_ENDPOINT_MS);
            InputStream in = null;
            AudioRecord recorder = null;
            OutputStream out = null;
            boolean ready = false;
            boolean speech = false;
            try {
                if (infile.length() > 0) {
                    in = new FileInputStream(infile);
                } else {
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, BLOCK_BYTES * 4);
                    if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new IOException("microphone not available");
                    }
                    recorder.startRecording();
                }
                if (outfile.length() > 0) {
                    out = new FileOutputStream(outfile);
                }
                emit("asr.ready", "{}");
                ready = true;
                byte[] block = new byte[BLOCK_BYTES];
                long startTime = System.currentTimeMillis();
                int quietMs = 0;
                for (long blocks = 1; !stopped; blocks++) {
                    int n = in != null ? readBlock(in, block) : recorder.read(block, 0, block.length);
                    if (n < 0) {
                        throw new IOException("microphone read error " + n);
                    }
                    if (n == 0 && in != null) {
                        break;
                    }
                    if (out != null) {
                        out.write(block, 0, n);
                    }
                    double db = level(block, n);
                    emit("asr.volume", new JSONObject().put("volume-percent", (int) Math.max(0, Math.min(100,
                            (db + 60) * 100 / 60))).toString());
                    if (db > SPEECH_DB) {
                        quietMs = 0;
                        if (!speech) {
                            speech = true;
                            emit("asr.begin", "{}");
                        }
                    } else {
                        quietMs += BLOCK_MS;
                    }
                    if (!touch && (speech ? quietMs >= endpointMs : blocks * BLOCK_MS >= NO_SPEECH_MS)) {
                        break;
                    }
                    long wait = startTime + blocks * BLOCK_MS - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "audio failed", e);
                close(in, recorder, out);
                if (ready) {
                    emit("asr.end", "{}");
                }
                finish(SpeechRecognizer.ERROR_AUDIO, 3001, "Audio error: " + e.getMessage(), null);
                return;
            }
            close(in, recorder, out);
            String text = speech ? transcript(infile.length() > 0 ? infile : System.getProperty("microphone", "")) : null;
            if (text != null) {
                emit("asr.partial", result("partial_result", text, 0, 0, null));
            }
            emit("asr.end", "{}");
            if (!speech) {
                finish(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, 6001, "No speech detected.", null);
            } else if (text == null) {
                finish(SpeechRecognizer.ERROR_NO_MATCH, 7001, "No recognition result match.", null);
            } else {
                String reply = "";
                // a cancelled session asks the speech server nothing
                if (params.optInt("decoder", 0) == 0 && !isOver()) {
                    try {
                        reply = serverReply(params.optString("url"), text, params.optString("decoder-server.pam"));
                    } catch (Exception e) {
                        Log.e(TAG, "speech server failed", e);
                        finish(SpeechRecognizer.ERROR_NETWORK, NETWORK_SUB_ERROR, "Network error: " + e.getMessage(), null);
                        return;
                    }
                }
                emit("asr.partial", result("final_result", text, 0, 0, null));
                for (int at = 0, index = 0; at < reply.length(); index++) {
                    int end = Math.min(reply.length(), at + CHUNK_CHARS);
                    if (end < reply.length() && Character.isHighSurrogate(reply.charAt(end - 1))) {
                        end--;
                    }
                    emit("asr.partial", "{\"result_type\":\"third_result\"}", chunk(index, reply.substring(at, end)));
                    at = end;
                }
                finish(0, 0, "Speech Recognize success.", text);
            }
        }
    }

    private void post(String name, String params) {
        post(name, params, null);
    }

    private void post(final String name, final String params, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                }
            }
        });
    }

    /** The speech server's Duer reply to the words, "" when its answer carries none; throws when it can't be had. */
    private static String serverReply(String url, String words, String pam) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            http.setConnectTimeout(2000);
            http.setReadTimeout(3000);
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = http.getOutputStream();
            out.write(new JSONObject().put("words", words).put("decoder-server.pam", pam).toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("speech server answered " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(answer.toString("UTF-8")).optJSONObject("data");
            return reply == null ? "" : reply.toString();
        } finally {
            http.disconnect();
        }
    }

    /** A third_result chunk, sized to its content: payload length (little-endian int), the tag "dumi" + index, payload. */
    private static byte[] chunk(int index, String part) {
        byte[] payload = part.getBytes(StandardCharsets.UTF_8);
        byte[] chunk = new byte[12 + payload.length];
        for (int i = 0; i < 4; i++) {
            chunk[i] = (byte) (payload.length >>> (8 * i));
        }
        System.arraycopy(String.format("dumi%04d", index % 10000).getBytes(StandardCharsets.US_ASCII), 0, chunk, 4, 8);
        System.arraycopy(payload, 0, chunk, 12, payload.length);
        return chunk;
    }

    /** Fills the block from the stream, short only at its end; 0 once it is over. */
    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int n = 0;
        while (n < block.length) {
            int r = in.read(block, n, block.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /** RMS level of little-endian 16-bit samples in dB below full scale. */
    private static double level(byte[] block, int n) {
        double sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int sample = (short) ((block[i] & 0xff) | (block[i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = n < 2 ? 0 : Math.sqrt(sum / (n / 2));
        return 20 * Math.log10(Math.max(rms, 1) / 32768);
    }

    /** The words of the audio file: the trimmed text of "&lt;file&gt;.txt", or null when there is none. */
    private static String transcript(String infile) {
        File file = new File(infile + ".txt");
        if (infile.length() == 0 || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int n = readBlock(in, bytes);
                String text = new String(bytes, 0, n, "UTF-8").trim();
                return text.length() > 0 ? text : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "transcript " + file, e);
            return null;
        }
    }

    private static void close(InputStream in, AudioRecord recorder, OutputStream out) {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        if (recorder != null) {
            recorder.release();
        }
    }
}
