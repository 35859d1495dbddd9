package com.baidu.speech;

/**
 * Callback of an EventManager: every event of a speech engine arrives here.
 */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
