package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

import java.util.List;

/**
 * Result of loading one message from the server history.
 */
public interface IAsyncMsgListener {
    void messageReceiveSuccess(List<DuerMessage> messages);

    void messageReceiveFailure(DuerMessage message);
}
