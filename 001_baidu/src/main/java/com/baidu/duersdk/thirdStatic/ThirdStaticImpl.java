/*
 * Module that hands crash reporting to CrabSDK. initCrab sets up the SDK for the application, and
 * crabResume and crabPause pass an activity's resume and pause on to it. The constructor's context
 * is unused, and destory does nothing.
 */
package com.baidu.duersdk.thirdStatic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.duersdk.thirdStatic.ThirdStaticInterface;

/**
 * crab 上传堆栈
 * 
 */
public class ThirdStaticImpl implements ThirdStaticInterface {

	public ThirdStaticImpl(Context mContext) {
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void initCrab(Application application, String crabAppKey) {
		CrabSDK.init(application, crabAppKey);
		CrabSDK.setCollectScreenshot(false); // 关闭截屏功能
		CrabSDK.setDebugMode(false);         // 关闭debug模式
		CrabSDK.setSendPrivacyInformation(false); // 不发送隐私信息
		CrabSDK.setUploadCrashOnlyWifi(false);    // 非Wifi网络也上传
	}

	@Override
	public void crabResume(Activity activity) {
		CrabSDK.onResume(activity);
	}

	@Override
	public void crabPause(Activity activity) {
		CrabSDK.onPause(activity);
	}

	@Override
	public void destory() {
	}

}
