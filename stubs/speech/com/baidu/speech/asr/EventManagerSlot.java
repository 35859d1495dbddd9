// Stand-in for the speech SDK's slot engine: no speech server takes the words here, so slot.start is answered by slot.finish with error 0.
package com.baidu.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerSlot implements EventManager {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EventManagerSlot(Context context) {
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("slot.start".equals(name)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onEvent("slot.finish", "{\"error\":0,\"desc\":\"Slot data accepted.\"}", null, 0, 0);
                    }
                }
            });
        }
    }
}
