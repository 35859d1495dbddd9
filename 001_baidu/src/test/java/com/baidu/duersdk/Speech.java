package com.baidu.duersdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Test helper: speech audio made at test time. Debian's espeak-ng speaks the words, Java Sound turns its WAV into
 * 16 kHz 16-bit mono PCM with 0.2 s of quiet before and 1 s after; the file goes under audio/ of the working
 * directory with the words beside it in "&lt;file&gt;.txt" (the recognizer stand-in's transcript).
 */
public class Speech {
    static final File DIR = new File("audio");

    /** The PCM of the words, as a file with its transcript, or without one when transcript is false. */
    public static File say(String name, String words, boolean transcript) throws Exception {
        Process espeak = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout", words).start();
        byte[] wav;
        try (InputStream in = espeak.getInputStream()) {
            wav = in.readAllBytes();
        }
        espeak.waitFor();
        byte[] speech = AudioSystem.getAudioInputStream(new AudioFormat(16000, 16, 1, true, false),
                AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav))).readAllBytes();
        byte[] pcm = new byte[6400 + speech.length + 32000];
        System.arraycopy(speech, 0, pcm, 6400, speech.length);
        File file = write(name, pcm);
        if (transcript) {
            Files.write(new File(file.getPath() + ".txt").toPath(), words.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Half a second of digital silence. */
    public static File silence(String name) throws Exception {
        return write(name, new byte[16000]);
    }

    private static File write(String name, byte[] pcm) throws Exception {
        DIR.mkdirs();
        File file = new File(DIR, name + ".pcm");
        Files.write(file.toPath(), pcm);
        new File(file.getPath() + ".txt").delete();
        return file;
    }

    /** The microphone (Robolectric's AudioRecord) hears the file, then quiet; the property names the file. */
    public static void toMicrophone(File file) throws Exception {
        System.setProperty("microphone", file.getPath());
        final byte[] pcm = Files.readAllBytes(file.toPath());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = at < pcm.length ? pcm[at++] : 0;
                }
                return size;
            }
        });
    }

    /** Runs the main looper until done says so, for at most 15 s of real time (the recognizer runs in real time). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.call() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
