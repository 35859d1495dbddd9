/*
 * Contract of an instant-messaging module built by the platform loader. It registers with account
 * credentials, sends a JSON message, listens for incoming messages and reports the login state.
 * The listener interfaces declare no callbacks, and LoginState has only NOT_LOGIN.
 */
package com.baidu.duersdk.im;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;

import org.json.JSONObject;

public interface IMInterface extends CommonInterface {
    enum LoginState {
        NOT_LOGIN
    }

    interface IMRegisterListener {
    }

    interface IMSendMessageListener {
    }

    interface IMReceiverMessageListener {
    }

    void registIMSDK(Context mContext, String baiUid, String bdUss, IMRegisterListener registLinster);

    void sendMessage(Context mContext, JSONObject sendMessage, IMSendMessageListener sendListener);

    void registerReceiveListener(IMReceiverMessageListener receiverMsgListener);

    LoginState getImLoginStatus(Context mContext);

    boolean isIMEnable();
}
