/*
 * Implements LoginInterface so every query reports a logged-out user with empty credentials. login
 * and logout do nothing.
 */
package com.baidu.duersdk.login;

import android.content.Context;

/**
 * 用于拦截未集成登录 sdk 时，可能会调用的登录接口
 */
public class NullLoginImpl implements LoginInterface {
    public NullLoginImpl(Context context) {
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void login(LoginLisenter loginLisenter) {
    }

    @Override
    public void logout() {

    }

    @Override
    public String getBduss() {
        // Returns an empty string rather than null, so callers can use the result directly.
        return "";
    }

    @Override
    public String getBaiduUid() {
        return "";
    }

    @Override
    public String getDisPlayName() {
        return "";
    }

    @Override
    public void destory() {
    }

	@Override
	public boolean isAvailable() {
		return false;
	}
}
