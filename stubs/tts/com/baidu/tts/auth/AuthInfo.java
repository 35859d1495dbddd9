// Stand-in for the speech SDK's synthesizer: the result of its licence check.
package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;

public class AuthInfo {

    private final SpeechError ttsError;

    /**
     * @param ttsError why the check refused, or null when it passed
     */
    public AuthInfo(SpeechError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public SpeechError getTtsError() {
        return ttsError;
    }
}
