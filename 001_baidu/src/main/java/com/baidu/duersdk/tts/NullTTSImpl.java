/*
 * Implements TTSInterface with empty methods, so setup, playback, synthesis, listener registration
 * and lifecycle calls all do nothing. isAvailable returns false, and callers can hold this object
 * where a working text-to-speech implementation would go.
 */
package com.baidu.duersdk.tts;

import android.content.Context;
import android.content.Intent;

public class NullTTSImpl implements TTSInterface {
    /**
     * The context is ignored, and no state is kept.
     */
    public NullTTSImpl(Context context) {
    }

    @Override
    public void setTTS(Intent intent) {

    }

    @Override
    public void openTTS() {

    }

    @Override
    public void closeTTS() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void play(String ttsText) {

    }

    @Override
    public void synthesize(String ttsText) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        // False signals that no speech output will happen.
        return false;
    }

    /**
     * The listener is not recorded, so it is never notified.
     */
    @Override
    public void addTTSStateListener(TTSInterface.ITTSListener mITTSListener) {

    }

    @Override
    public void removeTTSStateListener(TTSInterface.ITTSListener mITTSListener) {

    }

    @Override
    public void resume() {

    }

}
