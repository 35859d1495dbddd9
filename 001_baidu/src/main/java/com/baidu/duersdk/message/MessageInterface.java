/*
 * Declares how a DuerMessage is built from SendMessageData and sent with a finish listener, along
 * with listeners for incoming messages and events, and socket availability and connect calls.
 */
package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

public interface MessageInterface {
	/**
	 * 创建消息
	 * 
	 * @param param 发送消息的数据
	 * @return 创建的消息
	 */
	public abstract DuerMessage createMessage(SendMessageData param);

	public abstract DuerMessage sendMessage(DuerMessage message,
			ISendMessageFinishListener listener);

	public abstract void cancelMessageSend();

	public abstract void setReceiveMessageListener(IReceiveMessageListener iml);

	public abstract void setEventListener(IMessageEventListener iml);

	public abstract boolean isSocketMsgAvailable();

	public abstract void startSocketConnect();

}
