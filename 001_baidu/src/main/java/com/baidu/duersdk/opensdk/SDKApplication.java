/*
 * At process start, reads the app id and key from manifest metadata and saves them encrypted under
 * two pairs of preference keys. It then loads the SDK, calls initCrab and declares the supported
 * device interfaces. Saving comes first so the values are stored before loadSDK checks
 * SdkVerifyManager's id and key and registers.
 */
package com.baidu.duersdk.opensdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;

/**
 * SDK SDKApplication
 * 
 */
public class SDKApplication extends Application {

	private static final String TAG_TIME = "VoiceImpl2";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(){
		super.onCreate();
		
		AppLogger.setDEBUG(true);
		
		AppLogger.i(TAG_TIME, "SDKApplication-oncreate-1:"+System.currentTimeMillis());
						
		String appid = "";
		String appkey = "";
		
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			appid = appInfo.metaData.getString("com.baidu.duersdk.appid");
			appkey = appInfo.metaData.getString("com.baidu.duersdk.appkey");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appid = "YOUR_APP_ID";
			appkey = "YOUR_APP_KEY";
		}
				
		PreferenceUtil.saveStringEncrypt(getApplicationContext(),
				SDKPreferencesKeys.KEY_MAJOR_APPID, appid);
		PreferenceUtil.saveStringEncrypt(getApplicationContext(),
				SDKPreferencesKeys.KEY_MAJAR_APPKEY, appkey);
		
		PreferenceUtil.saveStringEncrypt(getApplicationContext(),
		        SdkVerifyManager.SAVE_APPID, appid);
		PreferenceUtil.saveStringEncrypt(getApplicationContext(),
		        SdkVerifyManager.SAVE_APPKEY, appkey);
        SDKLoader.loadSDK(this);
        
		SDKLoader.initCrab(this);
		
		// Advertises "AudioPlayer" and "System" to the status event, passing null as the second
		// argument.
		String[] supports = {"AudioPlayer","System"};
		DuerSDKFactory.getDuerSDK().getStatusEvent().setDeviceInterface(supports,null);
	}

	/**
	 * SDKLoader.loadSDK holds this lock while it reads the saved id and key and registers.
	 */
	public static final Object mLock = new Object();
}
