/*
 * Holds one shared instance that asks Android's AudioManager for transient focus on the
 * notification stream and gives it back. A boolean flag, set when a request is granted, lets
 * repeated requests return at once without calling the system, and the focus-change listener keeps
 * that flag in step with focus gained or lost. The AudioManager is looked up from the first
 * context passed to either method.
 */
package com.baidu.duersdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 音频焦点工具类
 */

public class AudioFocusUtil {

    /**
     * Set when a request is granted, and cleared by abandonAudioFocus. The listener below clears
     * it when another app takes the focus and sets it again when the focus comes back.
     */
    private boolean isHasAudioFocus = false;

    /**
     * audio管理器
     */
    private AudioManager audioManager;

    AudioFocusUtil() {

    }

    private static AudioFocusUtil mUtil = null;

    public static AudioFocusUtil getInstance() {
        if (mUtil == null) {
            synchronized (AudioFocusUtil.class) {
                if (mUtil == null) {
                    mUtil = new AudioFocusUtil();
                }
            }
        }
        return mUtil;
    }

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Gain codes are positive and loss codes negative in AudioManager, so any gain
                    // sets the flag and any loss clears it.
                    isHasAudioFocus = focusChange > 0;
                }
    };

    /**
     * 请求音频焦点
     *
     * @param cxt 上下文
     * @return
     */
    public boolean requestAudioFocus(Context cxt) {
        boolean have_audio_focus = false;
        // While the flag is set no new request is made, so a second call returns true without
        // contacting AudioManager.
        if (isHasAudioFocus) {
            return true;
        }
        Log.e("hahaha", "request audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) cxt
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        int is_granted = audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_NOTIFICATION,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (is_granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            have_audio_focus = true;
            isHasAudioFocus = true;
        }
        return have_audio_focus;
    }

    /**
     * 放弃音频焦点
     *
     * @param cxt
     * @return
     */
    public boolean abandonAudioFocus(Context cxt) {
        Log.e("hahaha", "abandon audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) cxt
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        // The flag is cleared before the call, so the next request asks the system again even if
        // abandoning fails.
        isHasAudioFocus = false;
        int isGrated = audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        if (isGrated == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }

        return false;
    }
}
