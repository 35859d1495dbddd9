// Stand-in for the speech SDK's wake-up engine: it spots no wake-up word, so it takes wp.start/wp.stop and reports nothing.
package com.baidu.speech.asr;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;

public class EventManagerWp implements EventManager {

    public EventManagerWp(Context context) {
    }

    @Override
    public void registerListener(EventListener listener) {
    }

    @Override
    public void unregisterListener(EventListener listener) {
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
    }
}
