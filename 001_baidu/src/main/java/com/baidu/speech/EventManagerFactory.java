/*
 * Maps a module name to a new EventManager: "asr", "wp" and "slot" each get their own
 * implementation built with the given Context.
 */
package com.baidu.speech;

import android.content.Context;

import com.baidu.speech.asr.EventManagerAsr;
import com.baidu.speech.asr.EventManagerSlot;
import com.baidu.speech.asr.EventManagerWp;

/**
 * EventManagerFactory根据模块创建各自的EventManager实例
 */
public class EventManagerFactory {

    /**
     * 获取实例
     *
     * @param ctx
     * @param modelString 　当为"asr"时为ASR SDK；当为"wp"是为唤醒SDK；当为"slot"时为slot SDK；其他情况返回null
     * @return EventManager
     */
    public final static EventManager create(Context ctx, String modelString) {

        // A null Context, a null name or an empty string returns null before any manager is built.
        if (ctx == null || modelString == null || modelString.equals("")) {
            return null;
        }

        EventManager eventManager = null;

        // Matching is exact and case-sensitive, so "ASR" or any other name falls through and
        // returns null.
        if (modelString.equals("asr")) {
            eventManager = new EventManagerAsr(ctx);
        } else if (modelString.equals("wp")) {
            eventManager = new EventManagerWp(ctx);
        } else if (modelString.equals("slot")) {
            eventManager = new EventManagerSlot(ctx);
        }

        return eventManager;
    }

}
