package com.baidu.duersdk.tts;

import android.content.Intent;

import com.baidu.duersdk.CommonInterface;

/**
 * State codes 0..7 are passed to ITTSListener.onStateChanged.
 */
public interface TTSInterface extends CommonInterface {

    /**
     * Speed uses the 0..400 scale that TTSImpl.setTTS maps; volume and pitch are taken as 0..9.
     */
    String INTENT_TTS_SPEED = "tts_speed";

    String INTENT_TTS_VOLUMN = "tts_volumn";

    String INTENT_TTS_PITCH = "tts_pitch";

    // IDLE
    int STATE_IDLE = 0;
    // 状态开始播放
    int STATE_STARTPLAYING = 1;
    // 状态暂停播放
    int STATE_PAUSED = 2;
    // 播放完成
    int STATE_SPEAKFINISH = 3;
    // TTS错误
    int STAT_ERROR = 4;
    // 合成开始
    int STAT_SYNTHESIZESTART = 5;
    // 合成Audio
    int STAT_SYNTHESIZEDATAARRIVED = 6;
    // 合成完成
    int STAT_SYNTHESIZEFINISH = 7;
    // TTS 实现类名称
    String CLASSIMPLNAME = "com.baidu.duersdk.tts.TTSImpl";

    // TTS 默认实现名称
    String CLASSDEFAULTNAME = "com.baidu.duersdk.tts.NullTTSImpl";


    /**
     * Callbacks may arrive on the engine's callback thread or on the thread that calls pause or
     * stop.
     */
    interface ITTSListener {
        // TTS 状态变化时回调
        void onStateChanged(int state);

        void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);
    }

    /**
     * 设置 TTS 参数
     *
     * @param intent 设置 TTS 参数 intent
     */
    void setTTS(Intent intent);

    /**
     * 打开 TTS 功能
     */
    void openTTS();

    /**
     * 关闭 TTS 功能
     */
    void closeTTS();

    /**
     * 暂停 TTS
     */
    void pause();

    /**
     * 停止 TTS
     */
    void stop();

    /**
     * 重置 TTS
     */
    void reset();

    /**
     * 播放文本
     *
     * @param text 要播放的文本字符串
     */
    void play(String text);

    /**
     * Like play, but the audio is delivered to listeners as data instead of being played.
     */
    void synthesize(String text);

    /**
     * 添加 listener
     *
     * @param ttsListener tts listener
     */
    void addTTSStateListener(ITTSListener ttsListener);

    /**
     * @param ttsListener tts listener
     */
    void removeTTSStateListener(ITTSListener ttsListener);

    /**
     * Reports no state change of its own.
     */
    void resume();
}
