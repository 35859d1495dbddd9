/*
 * Wraps the SpeechSynthesizer engine as a text-to-speech service. Construction starts a worker
 * thread that loads the stored speed, pitch and volume, copies model and license files from assets
 * to external storage when offline mode is configured, then configures, authorizes and initializes
 * the engine while holding mLock. Playback calls share that lock, so they wait for an
 * initialization in progress. Engine callbacks become integer state codes and audio chunks, which
 * are forwarded to every registered ITTSListener while the listener list's own lock is held.
 */
package com.baidu.duersdk.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.tts.statistics.LogInfoT111;
import com.baidu.duersdk.tts.statistics.TtsStatisticsUtil;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.Md5Util;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TTSImpl implements TTSInterface {

    private static final String TAG = "TTSPlayerManager";

    private static final String TAG_TIME = "TTSPlayerManager";

    /**
     * Suffix of the backup copy of the text model that isNeedCover writes next to the model and
     * compares against it by MD5.
     */
    private static final String MD5_VERTIFY_FILE_SUFFIX = ".2.bak";

    private static final String SAMPLE_DIR_NAME = "baiduDuerTTS";

    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";

    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";

    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";

    private static final String LICENSE_FILE_NAME = "license-android-etts-dumisdk.dat";

    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME =
            "bd_etts_speech_female_en.dat";

    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";

    /**
     * Folder for the copied model files; it is set only by initialEnv, so it stays null when
     * offline mode is off.
     */
    private String mSampleDirPath;

    /**
     * Created by the init thread and set to null by destory; the playback methods read it while
     * holding mLock.
     */
    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Guarded by synchronizing on the list itself, which every add, remove and dispatch does
     * except the clear in destory.
     */
    private List<ITTSListener> stateListeners = new ArrayList<ITTSListener>();

    /**
     * Speed level on the engine's scale; a stored value outside 0 to 9 is replaced by 5 when it is
     * loaded.
     */
    private int ttsSpeed = 5;

    /**
     * Replaced with the stored value, or 9 when none is stored, as soon as initTTS runs, so the
     * initializer 15 is not used after that.
     */
    private int ttsVolumn = 15;

    private int ttsPitch = 5;

    private static final String TTS_SPEED_SAVE_KEY =
            "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_SPEED";

    private static final String TTS_VOLUMN_SAVE_KEY =
            "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_VOLUMN";

    private static final String TTS_PITCH_SAVE_KEY =
            "com.baidu.duersdk.tts.TTSImpl.KEY_TTS_PITCH";

    Context mContext;

    /**
     * Gates play and synthesize only; pause, resume, stop and reset still reach the engine while
     * this is false.
     */
    private boolean ttsIsOpen = true;

    /**
     * Held by the init thread for the whole setup and by every engine call, so playback waits for
     * setup and never overlaps it.
     */
    final Object mLock = new Object();

    /**
     * Timing record for one request: play sets the start time, and the first audio chunk sets the
     * first-data time and uploads it.
     */
    LogInfoT111 logInfo = new LogInfoT111();

    public TTSImpl(Context context) {

        AppLogger.i(TAG_TIME, "TTSImpl-1:" + System.currentTimeMillis());

        mContext = context;
        // Blocks until the init thread holds mLock, not until setup ends, so the constructor
        // returns early while later engine calls still wait.
        initTTS(context);
    }

    private void initTTS(final Context context) {
        // Lets the caller return once the worker holds mLock, so setup cannot be overtaken by a
        // play or pause issued right after.
        final CountDownLatch countDownLock = new CountDownLatch(1);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    AppLogger.i(TAG_TIME, "TTSImpl-2-0-initTTS:" + System.currentTimeMillis());

                    // Counting down inside the synchronized block, not before it, is what ensures
                    // the lock is already held when the caller is released.
                    countDownLock.countDown();
                    ttsSpeed = PreferenceUtil.getInt(context, TTS_SPEED_SAVE_KEY, 5);
                    // Only speed is range-checked here; pitch and volume are used exactly as
                    // stored.
                    if (ttsSpeed < 0 || ttsSpeed > 9) {
                        ttsSpeed = 5;
                        PreferenceUtil.saveInt(context, TTS_SPEED_SAVE_KEY, 5);
                    }
                    ttsPitch = PreferenceUtil.getInt(context, TTS_PITCH_SAVE_KEY, 5);
                    ttsVolumn = PreferenceUtil.getInt(context, TTS_VOLUMN_SAVE_KEY, 9);

                    // Assets are copied only for offline (mixed) mode, and that must happen before
                    // initTTsPlayer points the engine at the model files.
                    if (DuerSDKImpl.getSdkConfig().getIsTTSOffline()) {
                        initialEnv(context);
                    }

                    AppLogger.i(TAG_TIME, "TTSImpl-2-1-initTTS:" + System.currentTimeMillis());

                    initTTsPlayer(context);
                    AppLogger.i(TAG_TIME, "TTSImpl-3:" + System.currentTimeMillis());

                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

        try {
            // If interrupted, the stack trace is printed and the constructor returns anyway while
            // setup continues on the worker thread.
            countDownLock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the Chinese text and speech models, the license and three English models from assets
     * into a folder on external storage.
     */
    private void initialEnv(Context context) {

        if (mSampleDirPath == null) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + File.separator + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);
        // Only the text model is checked for replacement; each of the other files is copied only
        // when it is missing.
        boolean needCover = isNeedCover(TEXT_MODEL_NAME,
                mSampleDirPath + File.separator + TEXT_MODEL_NAME,
                mSampleDirPath + File.separator + TEXT_MODEL_NAME + MD5_VERTIFY_FILE_SUFFIX,
                context);
        copyFromAssetsToSdcard(needCover, TEXT_MODEL_NAME,
                mSampleDirPath + File.separator + TEXT_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME,
                mSampleDirPath + File.separator + SPEECH_FEMALE_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME,
                mSampleDirPath + File.separator + SPEECH_MALE_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME,
                mSampleDirPath + File.separator + LICENSE_FILE_NAME, context);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_SPEECH_FEMALE_MODEL_NAME,
                mSampleDirPath + File.separator + ENGLISH_SPEECH_FEMALE_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_SPEECH_MALE_MODEL_NAME,
                mSampleDirPath + File.separator + ENGLISH_SPEECH_MALE_MODEL_NAME, context);
        copyFromAssetsToSdcard(false, "english" + File.separator + ENGLISH_TEXT_MODEL_NAME,
                mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME, context);
    }

    /**
     * 将assets下文件拷贝到设备的指定目录
     *
     * @param isCover 是否覆盖已存在的目标文件
     * @param source  原文件名
     * @param dest    目标文件名
     * @param context 上下文环境
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest, Context context) {
        File file = new File(dest);
        // The condition reduces to isCover or the file is missing, so an existing file is replaced
        // only when the caller asks for it.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            // Bytes go to dest plus ".temp" and are renamed afterward, so dest never holds a
            // half-written file.
            String tempPath = dest + ".temp";
            try {
                is = DuerSDKImpl.getRes().getAssets(context).open(source);
                // 先写入临时文件，写完后再重命名为目标文件
                fos = new FileOutputStream(tempPath);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; every chunk is written
                // with the length actually read.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                // 文件未找到时忽略，不做拷贝
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy must not become the model
                new File(tempPath).delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        File tempFile = new File(tempPath);
                        if (tempFile.isFile() && tempFile.exists()) {
                            // The rename runs when the temp stream was opened and the copy ended;
                            // a read or write error above has deleted the temp file.
                            tempFile.renameTo(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies an asset straight to fileName with no temp file and returns true only when the whole
     * stream was written without an IOException.
     */
    private boolean copyAssetsToFile(String assetsName, String fileName, Context context) {

        boolean isSuccess = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = DuerSDKImpl.getRes().getAssets(context).open(assetsName);
            fos = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = is.read(buffer, 0, 1024)) >= 0) {
                fos.write(buffer, 0, size);
            }
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 判断是否需要覆盖原文件
     *
     * @param source      原文件名
     * @param dest        目标文件名
     * @param comparePath 用于md5校验的备份文件名
     * @param context     上下文环境
     * @return 是否需要覆盖
     */
    private boolean isNeedCover(String source, String dest, String comparePath, Context context) {
        // Returns true only in one case: the model exists, no backup exists yet, and either the
        // backup copy fails or the MD5 of the model is non-empty and differs from that of the new
        // backup.
        boolean isNeedCover = false;
        File desFile = new File(dest);
        File comparePathFile = new File(comparePath);

        // With no model on disk this returns false, and copyFromAssetsToSdcard still copies
        // because the file is missing.
        if (!desFile.exists()) {
            AppLogger.e("TTSImpl", "dest bak file not exists");
        } else if (!comparePathFile.exists()) {
            // The backup is written only on the first run; once it exists this branch is skipped
            // and no MD5 comparison is made on later runs.
            if (!copyAssetsToFile(source, comparePath, context)) {
                isNeedCover = true;
                AppLogger.e("TTSImpl", "copy bak file, need cover!");
            } else {
                String desFileMD5 = Md5Util.getFileMD5(desFile);
                String compareFileMD5 = Md5Util.getFileMD5(comparePathFile);
                // An empty or null MD5 for the model counts as a match, so the model is kept.
                if (!TextUtils.isEmpty(desFileMD5) && !desFileMD5.equals(compareFileMD5)) {
                    isNeedCover = true;
                }
            }
        }
        return isNeedCover;
    }

    /**
     * 文件夹不存在时创建文件夹
     *
     * @param dirPath 文件路径
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Registers the engine callbacks, sets the model, license and voice parameters, authorizes,
     * initializes in mixed or online mode, and then loads the English text model and the female
     * English speech model.
     */
    private void initTTsPlayer(final Context context) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {

            @Override
            public void onSynthesizeStart(String utteranceId) {
                AppLogger.i(TAG, "onSynthesizeStart: " + System.currentTimeMillis());
                updateTTSState(STAT_SYNTHESIZESTART);
                AppLogger.i(TAG_TIME, "tts start syc" + System.currentTimeMillis());
            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
                AppLogger.i(TAG,
                        "onSynthesizeDataArrived:" + utteranceId + " " + audioData.length + " "
                                + progress
                                + " " + System.currentTimeMillis());
                // Only the first chunk after the timing record is reset is stamped and uploaded;
                // later chunks leave the record alone.
                if (logInfo.getTtsFirstDataTime() == 0) {
                    logInfo.setTtsFirstDataTime(System.currentTimeMillis());
                    TtsStatisticsUtil.uploadLog111(context, logInfo);
                }
                updateTTSState(STAT_SYNTHESIZEDATAARRIVED);
                synthesizeDataArrived(utteranceId, audioData, progress);
            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                AppLogger.i(TAG, "onSynthesizeFinish:");
                updateTTSState(STAT_SYNTHESIZEFINISH);
                AppLogger.i(TAG_TIME, "tts finish syc" + System.currentTimeMillis());
            }

            @Override
            public void onSpeechStart(String utteranceId) {
                AppLogger.i(TAG, "onSpeechStart:" + utteranceId);
                updateTTSState(STATE_STARTPLAYING);
                AppLogger.i(TAG_TIME, "tts start speech" + System.currentTimeMillis());
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                AppLogger.i(TAG, "onSpeechFinish:" + utteranceId);
                updateTTSState(STATE_SPEAKFINISH);
                AppLogger.i(TAG_TIME, "tts finish speech" + System.currentTimeMillis());
            }

            @Override
            public void onError(String utteranceId, SpeechError error) {
                AppLogger.i(TAG, "onError:" + utteranceId + " " + error);
                updateTTSState(STAT_ERROR);
            }
        });

        // 设置语音合成文本模型文件
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                mSampleDirPath + File.separator + TEXT_MODEL_NAME);
        //设置语音合成声音模型文件
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                mSampleDirPath + File.separator + SPEECH_FEMALE_MODEL_NAME);
        //设置语音合成授权文件
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE,
                mSampleDirPath + File.separator + LICENSE_FILE_NAME);

        // App id and keys are set only for offline mode, before the auth call below checks them.
        if (DuerSDKImpl.getSdkConfig().getIsTTSOffline()) {
            // 设置授权参数
            mSpeechSynthesizer.setAppId("YOUR_APP_ID");
            mSpeechSynthesizer.setApiKey("YOUR_API_KEY",
                    "YOUR_SECRET_KEY");
        }

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PRODUCT_ID, "132");

        // The built-in voice branch uses fixed speaker, pitch, speed, volume and bitrate, and
        // ignores the values stored through setTTS.
        if (DuerSDKImpl.getSdkConfig().getIsTTSUserDuerVoice()) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 设置发音人
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "9"); // 设置音调
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置语速
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9"); // 设置音量
            mSpeechSynthesizer
                    .setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_15K85);
        } else {

            // Values go to the engine as decimal strings, such as speed 5 as "5".
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + ttsSpeed);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "" + ttsVolumn);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "" + ttsPitch);
        }
        //设置模式融合策略
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 授权检测接口
        AuthInfo authInfo = null;
        // The mode passed to auth matches the mode passed to initTts below: MIX when offline is
        // configured, ONLINE otherwise.
        if (DuerSDKImpl.getSdkConfig().getIsTTSOffline()) {
            authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        } else {
            authInfo = mSpeechSynthesizer.auth(TtsMode.ONLINE);
        }

        // A failed authorization is only logged; initialization continues regardless.
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            AppLogger.i(TAG, "authInfo：" + errorMsg);
        }
        //初始化tts
        if (DuerSDKImpl.getSdkConfig().getIsTTSOffline()) {
            AppLogger.i(TAG_TIME, "TTSImpl-2-1:" + System.currentTimeMillis());
            mSpeechSynthesizer.initTts(TtsMode.MIX);
            AppLogger.i(TAG_TIME, "TTSImpl-2-2:" + System.currentTimeMillis());
        } else {
            mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        }
        AppLogger.i(TAG_TIME, "TTSImpl-2-3:" + System.currentTimeMillis());
        AppLogger
                .i(TAG, "path:" + mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME + " AUDIO_BITRATE_AMR_6K6:" +
                        SpeechSynthesizer.AUDIO_BITRATE_AMR_6K6);
        // The result code is only logged, and initialization ends here.
        int result = mSpeechSynthesizer.loadEnglishModel(
                mSampleDirPath + File.separator + ENGLISH_TEXT_MODEL_NAME,
                mSampleDirPath + File.separator + ENGLISH_SPEECH_FEMALE_MODEL_NAME);

        AppLogger.i(TAG_TIME, "TTSImpl-2-4:" + System.currentTimeMillis());

        AppLogger.i(TAG, "loadEnglishModel：" + result);
    }

    /**
     * Null is ignored, and the same listener added twice is stored twice, so it receives each
     * event twice.
     */
    private void addTTSPlayStateListener(ITTSListener listener) {

        synchronized (stateListeners) {
            if (listener != null) {
                stateListeners.add(listener);
            }
        }
    }

    /**
     * Removes a single occurrence of the listener.
     */
    private void removeTTSPlayStateListener(ITTSListener listener) {

        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    /***********************************************************************/
    /************
     * interface
     ***************************************/

    /***********************************************************************/

    @Override
    public void setTTS(Intent intent) {

        try {
            if (intent != null) {
                // Speed and pitch arrive on a percentage-like scale, where 100 means normal, and
                // are converted to the engine's 0 to 9 levels; volume is taken directly.
                int speechRate = intent.getIntExtra("tts_speed", 5);

                int maxSpeechRate;
                // The upper end of the speed scale is 400 up to Android M and 600 on later
                // versions, which changes how values above 100 are spread.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    maxSpeechRate = 400;
                } else {
                    maxSpeechRate = 600;
                }

                // Example: 50 becomes 2, and 200 with a maximum of 400 becomes 6.
                speechRate = (int) convertSpeedPitch(speechRate, maxSpeechRate);
                // The new value is only written to preferences here; the field itself changes when
                // initTTS reloads the stored values.
                if (speechRate != ttsSpeed) {
                    PreferenceUtil.saveInt(mContext, TTS_SPEED_SAVE_KEY, speechRate);
                }

                // Volume is clamped to 0 to 15 only when it differs from the current value; an
                // equal value is already in range.
                int speechVolumn = intent.getIntExtra("tts_volumn", 9);
                if (speechVolumn != ttsVolumn) {
                    if (speechVolumn < 0) {
                        speechVolumn = 0;
                    }
                    if (speechVolumn > 15) {
                        speechVolumn = 15;
                    }
                    PreferenceUtil.saveInt(mContext, TTS_VOLUMN_SAVE_KEY, speechVolumn);
                }

                // A missing pitch extra defaults to 100, which converts to the normal level 5.
                int speechPitch = intent.getIntExtra("tts_pitch", 100);
                speechPitch = (int) convertSpeedPitch(speechPitch, 400f);
                if (speechPitch != ttsPitch) {
                    PreferenceUtil.saveInt(mContext, TTS_PITCH_SAVE_KEY, speechPitch);
                }

                // Any changed value re-runs the whole setup on a new thread, which waits for mLock
                // and then applies the freshly stored values.
                if (speechRate != ttsSpeed || speechVolumn != ttsVolumn || speechPitch != ttsPitch) {
                    initTTS(mContext);
                }

                AppLogger.i(TAG, "speed=" + speechRate + " volume=" + speechVolumn
                        + " pitch=" + speechPitch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a value to a level from 0 to 9: negative values and exactly 100 give 5, values below
     * 100 scale linearly toward 5, values up to maxValue scale linearly from 5 to 9, and larger
     * values give 9.
     */
    private float convertSpeedPitch(float value, float maxValue) {

        float originValue = value;
        if (originValue < 0 || originValue == 100) {
            originValue = 5;
        } else if (originValue >= 0 && originValue < 100) {
            // The int cast truncates, so 50 gives 2.5 and then 2, and 99 gives 4.95 and then 4.
            originValue = (int) (originValue / 100 * 5);
        } else if (originValue > 100 && originValue <= maxValue) {
            // (100, maxValue] 线性映射到 5-9
            float a = 4 / (maxValue - 100f);
            float c = 5 - 400 / (maxValue - 100f);
            AppLogger.i(TAG, "speech:a=" + a + " c=" + c);
            originValue = (int) (a * originValue + c);
        } else { // 大于最大值时取最大值 9
            originValue = 9;
        }
        return originValue;
    }

    @Override
    public void openTTS() {

        AppLogger.i(TAG, "openTTS:");
        // Only re-enables play and synthesize; the engine state is unchanged.
        ttsIsOpen = true;
    }

    @Override
    public void closeTTS() {

        AppLogger.i(TAG, "closeTTS:");
        // Stops current speech before the flag is cleared, so listeners get a finish state even
        // while closing.
        reset();
        ttsIsOpen = false;
    }

    @Override
    public void pause() {
        AppLogger.i(TAG, "pause:");
        synchronized (mLock) {
            // Listeners get the paused state right after the call, whatever the engine's own
            // callbacks report.
            mSpeechSynthesizer.pause();
            updateTTSState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {

        synchronized (mLock) {
            mSpeechSynthesizer.resume();
        }
    }

    @Override
    public void stop() {
        AppLogger.i(TAG, "stop:");
        synchronized (mLock) {
            mSpeechSynthesizer.stop();
            // Listeners get the finish state directly because stopping may not trigger
            // onSpeechFinish.
            updateTTSState(STATE_SPEAKFINISH);
        }
    }

    @Override
    public void reset() {
        AppLogger.i(TAG, "reset:");
        synchronized (mLock) {
            // Same effect as stop; closeTTS relies on this.
            mSpeechSynthesizer.stop();
            updateTTSState(STATE_SPEAKFINISH);
        }
    }

    @Override
    public void play(String playTxt) {

        AppLogger.i(TAG, "play:" + playTxt + " ttsIsOpen:" + ttsIsOpen);

        // When TTS is closed the request is dropped silently, and no state is sent to listeners.
        if (ttsIsOpen) {
            synchronized (mLock) {
                AppLogger.i(TAG, "play mLock play");
                // Resetting the timing record here lets the first audio chunk of this utterance be
                // stamped again.
                logInfo.reSetInfo();
                logInfo.setTtsStartTime(System.currentTimeMillis());
                int result = mSpeechSynthesizer.speak(playTxt);
                if (result < 0) {
                    updateTTSState(STAT_ERROR);
                }
            }
        }
    }

    @Override
    public void synthesize(String synthesizeTxt) {
        AppLogger.i(TAG, "play:" + synthesizeTxt + " ttsIsOpen:" + ttsIsOpen);

        if (ttsIsOpen) {
            synchronized (mLock) {
                AppLogger.i(TAG, "play mLock synthesize");
                logInfo.setTtsStartTime(System.currentTimeMillis());
                // A negative return means the request was rejected, so listeners get the error
                // state, since no engine callback may follow.
                int result = mSpeechSynthesizer.synthesize(synthesizeTxt);
                if (result < 0) {
                    updateTTSState(STAT_ERROR);
                }
            }
        }
    }

    @Override
    public void destory() {

        // After this call mSpeechSynthesizer is null, so no other engine method of this object may
        // be called.
        stateListeners.clear();
        synchronized (mLock) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

    @Override
    public boolean isAvailable() {
        // Always true; it does not check the engine or the authorization result.
        return true;
    }

    /**
     * Runs on whichever thread delivers the event, engine callback or caller, with the list lock
     * held while each listener runs.
     */
    public void updateTTSState(int newState) {

        AppLogger.i(TAG, "updateTTSState:" + newState);
        synchronized (stateListeners) {
            for (int i = 0; i < stateListeners.size(); i++) {
                stateListeners.get(i).onStateChanged(newState);
            }
        }
    }

    /**
     * Hands the same audio array to each listener in order, so a listener that changes it affects
     * the listeners after it.
     */
    private void synthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

        AppLogger.i(TAG, "synthesizeDataArrived:");
        synchronized (stateListeners) {
            for (int i = 0; i < stateListeners.size(); i++) {
                stateListeners.get(i).onSynthesizeDataArrived(utteranceId, audioData, progress);
            }
        }
    }

    @Override
    public void addTTSStateListener(ITTSListener ttsListener) {
        addTTSPlayStateListener(ttsListener);
    }

    @Override
    public void removeTTSStateListener(ITTSListener ttsListener) {
        removeTTSPlayStateListener(ttsListener);
    }

}
