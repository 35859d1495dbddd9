/*
 * Starts the SDK for an application. loadSDK first initialises the DuerSDK with the application
 * context. Then, holding SDKApplication.mLock, it registers with the id and key from
 * SdkVerifyManager. When the config is offline, it also shows a toast with the send-message URL.
 * initCrab logs the process name, calls initCrab on getThirdStatic(), and logs a timestamp.
 */
package com.baidu.duersdk.opensdk;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.duersdk.DuerSDK;
import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.DebugUtil;

public class SDKLoader {
    private static final String TAG = "VoiceImpl2";
	public static void  loadSDK(Application application){
	    DuerSDK duerSDK = DuerSDKFactory.getDuerSDK();
	    duerSDK.initSDK(application.getApplicationContext());
		synchronized (SDKApplication.mLock) {
		    String savedId = SdkVerifyManager.getInstance().getAppId();
		    String savedKey = SdkVerifyManager.getInstance().getAppKey();		    
	        // Registration is skipped when either value is null or empty, and the callback ignores
	        // both success and failure.
	        if (!TextUtils.isEmpty(savedId) && !TextUtils.isEmpty(savedKey)) {	          
	            duerSDK.registSDK(savedId,savedKey, new SdkVerifyManager.VerifyCallBack() {
	                @Override
	                public void onSucess() {	             
	                }
	                @Override
	                public void onFailure(int code, String msg) {
	                }
	            });
	        }  
        }
		if(DuerSDKImpl.getSdkConfig().getIsOffline()){
		    Toast.makeText(application.getApplicationContext(), "线下地址："+DuerSDKImpl.getSdkConfig().getSendMessageUrl(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public static void initCrab(Application app){
		AppLogger.i(TAG, "process:"+DebugUtil.getCurProcessName(app.getApplicationContext()));
		
		DuerSDKFactory.getDuerSDK().getThirdStatic().initCrab(app, "YOUR_CRAB_APP_KEY");
		
		AppLogger.i(TAG, "SDKApplication-oncreate-2:"+System.currentTimeMillis());
	}

}
