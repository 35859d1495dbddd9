/*
 * Implements the IM interface with methods that do nothing. Status reports NOT_LOGIN, and
 * isAvailable and isIMEnable both return false, so callers can check either one before relying on
 * IM features.
 */
package com.baidu.duersdk.im;

import android.content.Context;

import com.baidu.duersdk.utils.AppLogger;

import org.json.JSONObject;

/** 
 * 用于拦截未集成im sdk 时，可能会调用的im 接口
 */
public class NullIMImpl implements IMInterface{
    public NullIMImpl(Context context){
        
    }
    
    @Override
    public void registIMSDK(Context mContext, String baiUid, String bdUss,
            IMRegisterListener registLinster) {
        // This only writes a debug log; registLinster is never called, so a caller waiting for a
        // registration result gets no callback.
        AppLogger.d("SDFASFD", "");
    }

    @Override
    public void sendMessage(Context mContext, JSONObject sendMessage,
            IMSendMessageListener sendListener) {

    }

    @Override
    public void registerReceiveListener(
            IMReceiverMessageListener receiverMsgListener) {

    }

    @Override
    public LoginState getImLoginStatus(Context mContext) {
        return LoginState.NOT_LOGIN;
    }

	@Override
	public boolean isAvailable() {
		return false;
	}


	@Override
	public void destory() {

	}

    @Override
    public boolean isIMEnable() {
        return false;
    }
}
