// Stand-in for the speech SDK's synthesizer: the events of one utterance, all sent on the engine's thread.
package com.baidu.tts.client;

/**
 * Events of the synthesizer. synthesize gives onSynthesizeStart, onSynthesizeDataArrived per chunk of 16 kHz
 * 16-bit little-endian mono PCM, then onSynthesizeFinish; speak adds onSpeechStart, onSpeechProgressChanged and
 * onSpeechFinish for the playback. After stop() no further event comes for the stopped or queued utterances.
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
