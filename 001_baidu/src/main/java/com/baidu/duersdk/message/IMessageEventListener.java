package com.baidu.duersdk.message;

/**
 * Events of the long connection.
 */
public interface IMessageEventListener {
    void onEvent(int eventCode);
}
