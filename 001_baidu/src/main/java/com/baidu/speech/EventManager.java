package com.baidu.speech;

/**
 * A speech engine (asr, wp or slot) created by EventManagerFactory: it takes commands through send and reports
 * through its listeners.
 */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
