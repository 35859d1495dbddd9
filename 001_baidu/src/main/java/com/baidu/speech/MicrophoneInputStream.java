/*
 * Captures audio once and lets many readers consume it: the microphone as 16-bit mono PCM, or a
 * supplied stream. Each MicrophoneInputStream wraps a PrivateMicrophoneInputStream. The first one
 * opens the shared source and starts a thread that copies 320-byte blocks into a static ring
 * buffer, advancing a total write count. Each reader keeps its own position and copies out once
 * enough bytes lie ahead of it. A static reference count tracks open readers, and the last close
 * shuts the source and resets the shared state.
 */
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * 管理AudioRecorder，获取Microphone音频流 录音 <div> 1.如果已经在录音，直接调用read ; <br>
 * 2.如果没有录音线程，new Audiorecorder，开始录音, 并且把录音数据存入pcm； </div>
 * <p/>
 * read()先判断是否进行了录音采集,如果没有进行录音采集,就先进行录音采集并把数据存入内存,如果已经进行录音采集,就直接从内存获取 close()调用的话,则停止录音采集
 * 允许close多次,并只有最后一次close的时候才停止录音
 * WARNING：同时只能支持一个录音采集线程,可以有多个PrivateMicrophoneInputStream用来读取音频流
 */
public class MicrophoneInputStream extends InputStream {

    // 录音数据的采样率，
    private final int mSampleRate = 16000;

    /**
     * Debug logs print only when Log.isLoggable allows the DEBUG level for this tag, because DEBUG
     * is fixed at false.
     */
    private static final String TAG = "MicrophoneInputStream";

    private static final Boolean DEBUG = false;


    // 内部用来录音、读取输入流
    private final PrivateMicrophoneInputStream mMicIn;

    /**
     * Adapts the two possible sources to one read call: a supplied InputStream, or the static
     * AudioRecord when no stream was given.
     */
    private static class InnerSourceInputStream {

        private InputStream mSource;

        /**
         * Static, so the recorder set by the constructor is what every stream-less instance reads
         * and what close releases.
         */
        private static AudioRecord sAudioRecorder;

        public InnerSourceInputStream(InputStream source) {
            mSource = source;
        }

        public InnerSourceInputStream(AudioRecord audioRecord) {
            sAudioRecorder = audioRecord;
        }

        public int read(byte[] buf) throws IOException {
            int actualLen = 0;
            if (mSource == null) {
                // The last close may have released and cleared the recorder meanwhile
                AudioRecord recorder = sAudioRecorder;
                if (recorder == null) {
                    throw new IOException("recorder released");
                }
                actualLen = recorder.read(buf, 0, buf.length);
            } else {
                // A stream that ends (-1) or returns 0 bytes is reported with the -99 sentinel,
                // which the capture thread treats as end of input.
                actualLen = mSource.read(buf);
                if (actualLen <= 0) {
                    return -99;
                }
            }
            // Reachable only from the recorder branch: AudioRecord error codes are negative, so
            // they become an IOException here.
            if (actualLen < 0) {
                throw new IOException("recorder record len is " + actualLen);
            }
            return actualLen;

        }

        public void close() throws IOException {
            if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                Log.d(TAG, "InnerSourceInputStream close mSource = " + mSource);
            }
            // Recorder mode releases the static recorder and clears it so that read sees null;
            // stream mode just closes the stream.
            if (mSource == null) {
                sAudioRecorder.release();
                sAudioRecorder = null;
            } else {
                mSource.close();
            }
        }

    }

    /**
     * 内部用来读取音频流，用单例来实现只获取一个AudioRecorder输入流。 如果没有线程读取pcm数据则启动线程进行读取，保证内存中一定有音频流
     */
    private static class PrivateMicrophoneInputStream extends InputStream implements Runnable {
        /**
         * Shared ring buffer of 480000 bytes, which holds 15 seconds at 16000 Hz 16-bit mono
         * (32000 bytes a second). sLimit counts every byte ever written, so the write slot is
         * sLimit modulo this length, and bytes more than 480000 behind sLimit have been
         * overwritten.
         */
        private static final byte[] sData = new byte[3 * 160000];

        // 当前写入sData的位置
        private static volatile int sLimit = 0;

        /**
         * This reader's byte count, in the same units as sLimit; sLimit - mPosition is how much
         * data is waiting for it.
         */
        private int mPosition = 0;

        /**
         * Number of open readers. It is raised in the constructor and lowered once per reader in
         * close, both under the class lock, and the capture thread loops while it is above zero.
         */
        private static volatile int sUsingCount = 0;

        private volatile boolean closed = false;

        /**
         * Set by the capture thread when a supplied stream ends; read then returns -99 once the
         * buffered bytes can't fill a request.
         */
        private static volatile boolean fileReadOver = false;

        /**
         * The one source shared by all readers; it is created only when null, so later readers
         * ignore their sampleRate and source arguments.
         */
        private static InnerSourceInputStream sInnerSourceInputStream = null;

        private final static int DEFAULT_BUFFER_SIZE = 160000;

        /**
         * A capture failure kept for all open readers; each read rethrows it until the last close
         * clears it.
         */
        private static IOException throwedException = null;

        public PrivateMicrophoneInputStream(int sampleRate, InputStream source) throws IOException {
            if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                Log.d(TAG, "new PrivateMicrophoneInputStream begin sUsingCount = " + sUsingCount);
            }
            synchronized (PrivateMicrophoneInputStream.class) {
                // Only the first reader after a full close builds a source, and the class lock
                // keeps two concurrent constructors from building two.
                if (sInnerSourceInputStream == null) {
                    AudioRecord audioRecord = null;
                    if (source == null) {
                        try {
                            // A failure here or in the check below throws before sUsingCount is
                            // raised, so no thread starts and the shared source stays null.
                            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                    DEFAULT_BUFFER_SIZE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new IOException("" + e.getMessage());
                        }
                        startRecordingAndCheckStatus(audioRecord);
                        sInnerSourceInputStream = new InnerSourceInputStream(audioRecord);
                    } else {
                        sInnerSourceInputStream = new InnerSourceInputStream(source);
                    }
                }
                sUsingCount++;
                // The first reader starts the thread, which runs while the count is above zero
                if (sUsingCount == 1) {
                    new Thread(this, "glb-record").start();
                }
                // Starting at the current write count, rounded down to 4 bytes, gives a new reader
                // only audio captured from now on, not what is already buffered.
                adjustPosition(sLimit);
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "new PrivateMicrophoneInputStream end sUsingCount = " + sUsingCount);
                }
            }
        }

        private void startRecordingAndCheckStatus(AudioRecord audioRecorder) throws IOException {
            // check recorder status
            if (audioRecorder == null) {
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "startRecordingAndCheckStatus recorder is null");
                }
                throw new IOException("recorder is null");
            }

            if (AudioRecord.STATE_INITIALIZED != audioRecorder.getState()) {
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "startRecordingAndCheckStatus recorder status is " + audioRecorder.getState());
                }
                audioRecorder.release();
                throw new IOException("recorder status is " + audioRecorder.getState());
            }

            // start recording
            try {
                audioRecorder.startRecording();
            } catch (Exception e) {
                audioRecorder.release();
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "startRecordingAndCheckStatus recorder startRecording failed");
                }
                throw new IOException("recorder startRecording failed");
            }

            // check permission for some models if necessary
            // if the first block of data is all 0, audio record
            // permission is treated as denied
            boolean isCheckedModel = false;
            // For a Build.MODEL matching one of these names, ignoring case, the first 16000 bytes
            // are read and a byte sum of zero counts as denied permission.
            String[] m1_note = {"m1 note", "HM 1SW", "M353"};
            for (String model : m1_note) {
                isCheckedModel |= Build.MODEL.equalsIgnoreCase(model);
            }

            if (isCheckedModel) {
                byte[] data = new byte[16000];
                int actualLen = audioRecorder.read(data, 0, data.length);
                if (actualLen <= 0) {
                    audioRecorder.release();
                    if (Log.isLoggable(TAG, Log.DEBUG)||DEBUG) {
                        Log.d(TAG, "startRecordingAndCheckStatus bad recorder, can't read audio data");
                    }
                    throw new IOException("permission bad recorder, can't read audio data");
                }
                int sum = 0;
                for (int i = 0; i < actualLen; i++) {
                    sum += data[i];
                }
                if (sum == 0) {
                    audioRecorder.release();
                    if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                        Log.d(TAG, "startRecordingAndCheckStatus bad recorder, audio permission denied");
                    }
                    throw new IOException("permission bad recorder, audio permission denied");
                }
            }

            // permission OK
            byte[] data = new byte[320];

            // Reads ten 320-byte blocks, 3200 bytes or 0.1 s at 16000 Hz 16-bit mono; these bytes
            // are discarded and never reach the ring buffer.
            int len = 0;
            for (int i = 0; i < 10; i++) {
                int len_bytes = audioRecorder.read(data, 0, data.length);
                len += len_bytes;
            }

            // Even when data was read, the recorder must still report RECORDSTATE_RECORDING; if no
            // data was read at all, the recorder is released and the start fails.
            if (len > 0) {
                if (AudioRecord.RECORDSTATE_RECORDING != audioRecorder.getRecordingState()) {
                    int recording_status = audioRecorder.getRecordingState();
                    audioRecorder.release();
                    if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                        Log.d(TAG, "startRecordingAndCheckStatus recorder start failed, recording_status is "
                                + recording_status);
                    }
                    throw new IOException("permission recorder start failed, recording_status is "
                            + recording_status);
                }
            } else {
                audioRecorder.release();
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "startRecordingAndCheckStatus bad recorder, can't read audio data");
                }
                throw new IOException("permission permission bad recorder, can't read audio data");
            }
        }

        /**
         * Adjust the current position to the new position(In theory, poisitions
         * are contiguous everywhere.)
         *
         * @param new_position
         */
        public void adjustPosition(int new_position) {
            // For example, 1003 becomes 1000 and -5 becomes 0; a multiple of 4 never splits a
            // 2-byte sample.
            if (new_position < 0) {
                new_position = 0;
            }
            // keep the position aligned to 4 bytes
            while (new_position % 4 != 0) {
                new_position--;
            }
            mPosition = new_position;
        }

        @Override
        public void run() {
            // Calls readDataFromInnerStream back to back while any reader is open, and stops once
            // the last close brings the count to zero.
            while (sUsingCount > 0) {
                try {
                    readDataFromInnerStream();
                } catch (IOException e) {
                    // After the last close no reader is left to take it
                    if (sUsingCount > 0) {
                        throwedException = e;
                    }
                }
            }
        }

        byte[] read_buffer = new byte[320];

        private void readDataFromInnerStream() throws IOException {
            // A local copy, so a concurrent last close that nulls the static can't swap the source
            // mid-call; a null source just returns.
            InnerSourceInputStream innerSource = sInnerSourceInputStream;
            if (innerSource == null || read_buffer == null) {
                return;
            }
            int len = innerSource.read(read_buffer);
            if (len == -99) {
                if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                    Log.d(TAG, "PrivateMicrophoneInputStream readDataFromInnerStream file read over.");
                }
                fileReadOver = true;
                return;
            }
            if (sData == null) {
                return;
            }

            // spare_in_buf : sData中当前写入位置到结尾的长度
            int spare_in_buf = sData.length - (sLimit % sData.length);
            int posInBuf = sLimit % sData.length;

            // begin2end : 从posInBuf写入到结尾的长度
            // back2front : 从开头写入的长度
            int begin2end = Math.min(spare_in_buf, len);
            int back2front = len - begin2end;

            if (begin2end > 0 && posInBuf >= 0) {
                System.arraycopy(read_buffer, 0, sData, posInBuf, begin2end);
            }
            if (back2front > 0) {
                System.arraycopy(read_buffer, begin2end, sData, 0, back2front);
            }
            // sLimit advances only after both copies, so a reader that sees the new value finds
            // those bytes already written.
            sLimit += len;
        }

        @Override
        public int read() throws IOException {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns the actual length(>0) read; Returns -99 if shouldn't continue
         * to read from this stream; Returns IOException if cannot read.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {

            if (len > sData.length) {
                throw new IOException("buffer too long");
            }
            // The shared capture failure is rethrown to every reader, even one already closed,
            // until the last close clears it.
            if (throwedException != null) {
                throw throwedException;
            }

            if (closed) {
                throw new IOException("mic stream closed");
            }

            // Polls at most 30 times, sleeping 1 ms each, for len bytes ahead of this reader; an
            // interrupt becomes an InterruptedIOException.
            int patience = 0;
            while (patience < 30 && !(sLimit - mPosition >= len)) {
                try {
                    Thread.sleep(1);
                    patience++;
                } catch (Exception e) {
                    throw new InterruptedIOException("" + e);
                }
            }
            int actualLen = 0;
            // Only whole requests are served: with fewer than len bytes ready the result is 0, or
            // -99 once a supplied stream has ended.
            if (sLimit - mPosition >= len) {
                int posInBuf = mPosition % sData.length;
                // Example: mPosition 479840 and len 320 give posInBuf 479840, so 160 bytes come
                // from the end of sData and 160 from its start.
                int begin2end = Math.min(len, sData.length - posInBuf);
                int back2front = len - begin2end;
                System.arraycopy(sData, posInBuf, b, off, begin2end);
                if (back2front > 0) {
                    System.arraycopy(sData, 0, b, off + begin2end, back2front);
                }
                actualLen = begin2end + back2front;
                mPosition += actualLen;
            } else {
                if (fileReadOver) {
                    actualLen = -99;
                }
            }

            return actualLen;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                Log.d(TAG, "PrivateMicrophoneInputStream close begin sUsingCount = " + sUsingCount);
            }
            // Locking this instance makes repeat closes of one reader lower sUsingCount only once,
            // and the class lock orders that decrement against constructors.
            synchronized (this) {
                if (!closed) {
                    synchronized (PrivateMicrophoneInputStream.class) {
                        sUsingCount--;
                        // For the last reader, the shared source is closed and then nulled in the
                        // finally block. After a clean close, the write count, end flag and stored
                        // failure are reset, so the next constructor starts at position 0.
                        if (sUsingCount == 0) {
                            if (sInnerSourceInputStream != null) {
                                try {
                                    sInnerSourceInputStream.close();
                                } catch (Exception e) {
                                    throw new IOException("InnerSourceInputStream close failed");
                                } finally {
                                    sInnerSourceInputStream = null;
                                }
                            }
                            sLimit = 0;
                            fileReadOver = false;
                            throwedException = null;
                        }
                    }
                    closed = true;
                }
            }
            if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
                Log.d(TAG, "PrivateMicrophoneInputStream close end sUsingCount = " + sUsingCount);
            }
        }
    }

    public MicrophoneInputStream() throws IOException {
        this(16000, null);
    }

    public MicrophoneInputStream(int sampleRate) throws IOException {
        this(sampleRate, null);
    }

    /**
     * A non-null source is read instead of the microphone, but only when no shared source exists
     * yet; otherwise both arguments are ignored.
     */
    public MicrophoneInputStream(int sampleRate, InputStream source) throws IOException {
        mMicIn = new PrivateMicrophoneInputStream(sampleRate, source);
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Delegates to the shared-buffer read, so its rules apply: 0 when not enough data arrives
        // in time, and -99 after a supplied stream ends.
        return mMicIn.read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return mMicIn.read(b, off, len);
    }

    /**
     * Skips everything buffered but unread by moving this reader to the current write count,
     * rounded down to 4 bytes.
     */
    public void mills() {
        mMicIn.adjustPosition(PrivateMicrophoneInputStream.sLimit);
    }

    @Override
    public void close() throws IOException {
        if ((Log.isLoggable(TAG, Log.DEBUG))||DEBUG) {
            Log.d(TAG, "MicrophoneInputStream close");
        }
        // Closing releases only this reader's share; capture keeps running until every reader is
        // closed.
        if (mMicIn != null) {
            mMicIn.close();
        }
    }

}
