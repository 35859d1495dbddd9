// Stand-in for the speech SDK's synthesizer: the engine modes the project asks for.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    MIX
}
