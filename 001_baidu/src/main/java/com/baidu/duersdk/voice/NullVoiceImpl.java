/*
 * Implements VoiceInterface with empty methods, so starting, finishing or cancelling recognition
 * and destory all return without doing anything.
 */
package com.baidu.duersdk.voice;

import android.content.Context;

public class NullVoiceImpl implements VoiceInterface{
    /**
     * The context is ignored and no state is kept.
     */
    public NullVoiceImpl(Context context){}
    @Override
    public void recognitionFinish(Context context) {

    }

    @Override
    public void cancelRecognition(Context context) {

    }

    @Override
    public void startRecognition(Context context, VoiceParam voiceParam, IVoiceEventListener eventStartListener) {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        // Always false, since this implementation performs no recognition.
        return false;
    }
}
