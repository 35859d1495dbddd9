/*
 * Callback that receives a batch of messages together with the id of the session they came from.
 */
package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

import java.util.List;

public interface IReceiveMessageListener {
    /**
     * 消息和消息来源会话id
     * @param messages
     * @param sessionId
     */
    void messageReceive(List<DuerMessage> messages, String sessionId);
}
