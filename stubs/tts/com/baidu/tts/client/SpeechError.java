// Stand-in for the speech SDK's synthesizer: an error of the engine or of the licence check.
package com.baidu.tts.client;

public class SpeechError {

    private final String detailMessage;

    public SpeechError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    @Override
    public String toString() {
        return "SpeechError: " + detailMessage;
    }
}
