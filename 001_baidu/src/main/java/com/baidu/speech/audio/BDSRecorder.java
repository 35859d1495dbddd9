/*
 * Captures audio from a microphone input source on a worker thread and hands each block, plus a
 * loudness level computed from it, to native code. startRecorder builds the source from the
 * parameter map, opens it and starts the thread, which reads until the volatile mIsRecording turns
 * false, the source ends or fails, or it is interrupted, then closes and drops the source.
 * stopRecorder clears the flag, interrupts and waits for the thread.
 */
package com.baidu.speech.audio;

import android.util.Log;

import com.baidu.speech.core.BDSParamBase;
import com.baidu.speech.core.LogUtil;

import java.io.InputStream;
import java.util.HashMap;

public class BDSRecorder {

    private static final String TAG = "BDSRecorder";
    private static final boolean DEBUG = true;

    // 录音配置
    private InputSource mInputSource;
    private InputStream mInputStream;
    private Thread mInputSourceThread;

    private volatile boolean mIsRecording;

    public static BDSRecorder newRecorder() {
        LogUtil.log_d("Init new recorder instance");
        return new BDSRecorder();
    }

    public void prepareRecorder() {
        LogUtil.log_d("MISSING IMPLEMENTATION BDSRecorder: public void prepareRecorder()");
    }

    public void startRecorder(HashMap<String, BDSParamBase> params) {
        Log.d(TAG, "startRecorder");
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        initConfig(params);
        startRecorderHelper();

    }

    /**
     * 可以在此修改InputSource的实现
     * @param params
     */
    private void initConfig(HashMap<String, BDSParamBase> params) {
        mInputSource = new MicrophoneInputSource(params);
        // A nonzero error code from building the source is passed to native code as a recorder
        // error.
        if (mInputSource != null && mInputSource.mSourceErrorCode != 0) {
            recorderError(mInputSource.mSourceErrorCode, mInputSource.mSourceErrorDescription);
        }
    }

    private void startRecorderHelper() {
        if (mInputSource == null) {
            return;
        }
        mInputSource.open();
        if (mInputSource.mSourceStatus != InputSource.SourceStatus.OPEN) {
            // Nothing records, so a later start may try again
            mIsRecording = false;
            recorderError(mInputSource.mSourceErrorCode, mInputSource.mSourceErrorDescription);
            return;
        }
        mInputSourceThread = new Thread() {

            @Override
            public void run() {
                try {
                    if (mInputSource.mSourceStatus == InputSource.SourceStatus.OPEN) {
                        while (mIsRecording) {
                            byte[] audio_data = mInputSource.read();
                            if (audio_data == null || audio_data.length <= 0) {
                                // 判断mInputSource当前状态
                                switch (mInputSource.mSourceStatus) {
                                    case END:
                                        // 通知结束
                                        mIsRecording = false;
                                        // An empty array is pushed to tell native code the input
                                        // has ended.
                                        audio_data = new byte[0];
                                        pushAudioData(audio_data);
                                        break;
                                    case ERROR:
                                        // 读取错误，回调错误信息
                                        mIsRecording = false;
                                        recorderError(mInputSource.mSourceErrorCode, mInputSource.mSourceErrorDescription);
                                        break;
                                    default:
                                        // No data yet and no end or error: wait 20 ms and read
                                        // again.
                                        Thread.sleep(20);
                                        break;
                                }
                                continue;
                            }
                            
                            pushAudioData(audio_data);
                            long currentEnergy = computePower(audio_data, audio_data.length);
                            currentLevel(currentEnergy);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure while reading is reported to native code with code 3008.
                    recorderError(3008, e.getMessage());
                } finally {
                    // Runs on every exit path, so the next start builds a fresh source in
                    // initConfig.
                    mInputSource.close();
                    mInputSource = null;
                }
            }
        };
        mIsRecording = true;
        mInputSourceThread.start();
    }

    public void stopRecorder() {
        mIsRecording = false;
        if (mInputSourceThread != null) {
            try {
                // Interrupting wakes the thread if it is in its 20 ms sleep, and join waits until
                // the finally block has closed the source.
                mInputSourceThread.interrupt();
                mInputSourceThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mInputSourceThread = null;
        }
    }

    /**
     * Turns raw bytes into 16-bit little-endian samples, ignoring an odd trailing byte, then takes
     * their level: bytes 0x34, 0x12 give the sample 0x1234 (4660).
     */
    protected long computePower(byte[] audio_data, int read_bytes) {
        short[] audio_data_short = new short[read_bytes / 2];
        // 将小端字节对转换为short采样值
        for (int i = 0; i < audio_data_short.length; i++) {
            // The high byte keeps its sign through the shift while the low byte is masked to
            // 0..255.
            audio_data_short[i] = (short) ((audio_data[i * 2 + 1] << 8) | (audio_data[i * 2 + 0] & 0x00ff));
        }
        return computePower(audio_data_short, audio_data_short.length);
    }

    /**
     * Returns the integer root mean square of every second sample, using at most 512 of them; 100
     * samples all equal to 100 give len 50, energy 500000 and sqrt(10000) = 100. Fewer than two
     * samples give 0.
     */
    private static long computePower(short[] voiceBuf, int size) {
        long powerValue = 0;
        if (voiceBuf != null) {
            long energy = 0;
            final int gap = 2;
            // 最多计算前512个点的能量和
            int len = Math.min(size / gap, 512);
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    // A squared 16-bit sample is at most 2^30, which fits in an int.
                    int data = voiceBuf[gap * i] * voiceBuf[gap * i];
                    energy += data;
                }
                powerValue = (long) Math.sqrt(energy / len);
            }
        }
        return powerValue;
    }

    /**
     * Native callbacks through which audio, errors and levels leave this class.
     */
    private static native void pushAudioData(byte[] frame_data);

    private static native void recorderError(int errorCode, String errorDescription);

    private static native void currentLevel(float power);
}
