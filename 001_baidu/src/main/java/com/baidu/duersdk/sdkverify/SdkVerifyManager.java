/*
 * Registers an app id and key with a verification server. startVerifySdk keeps both in memory and
 * in encrypted preferences. Only in the main process does it then post a JSON body of SDK and
 * device fields to the configured registration URL. Status 1300 in the reply goes to onSucess, and
 * any other status goes to onFailure. The getters fall back to the stored copies when memory is
 * empty, so the values survive a reset of the in-memory pair. One lazily created instance is
 * shared, with creation guarded by mLock.
 */
package com.baidu.duersdk.sdkverify;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.DebugUtil;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;
import com.baidu.robot.http.impl.request.GetSdkVerifyRequest;
import com.baidu.robot.http.impl.response.GetSdkVerifyResponse;

import org.json.JSONObject;

/**
 *接受SDK APPKEY和APPID合法性校验
 */
public class SdkVerifyManager {
    /**
     * Keys come from Class.toString(), i.e. "class " plus the fully qualified name, plus a suffix,
     * so moving or renaming the class changes the keys and loses access to saved values.
     */
    public static final String SAVE_APPID = SdkVerifyManager.class.toString() + "_APPID";
    public static final String SAVE_APPKEY = SdkVerifyManager.class.toString() + "_APPKEY";
    /**
     * Guards only instance creation; the id and key fields are read and written without it.
     */
    static final Object mLock = new Object();//单例创建锁
    static SdkVerifyManager instance = null;
    /**
     * Empty means not yet known in memory, which makes the getter read the stored copy.
     */
    String verifyAppId = "";
    String verifyAppKey = "";
    /**
     * Compared with the "status" field of the server reply.
     */
    private final int CODE_VERIFY_PASS = 1300;//校验成功的响应码

    public static SdkVerifyManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new SdkVerifyManager();
            }
            return instance;
        }
    }

    public interface VerifyCallBack {
        void onSucess();
        void onFailure(int statusCode, String msg);
    }

    public void startVerifySdk(String apppId, String appKey, VerifyCallBack callBack) {
        // If either value is empty, nothing is stored, no request is sent and the callback is
        // never invoked.
        if(TextUtils.isEmpty(apppId) || TextUtils.isEmpty(appKey))
            return;

        verifyAppId = apppId;
        verifyAppKey = appKey;

        // Saved before the process check, so secondary processes still persist the values even
        // though they send no request.
        PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), SAVE_APPID, verifyAppId);
        PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), SAVE_APPKEY, verifyAppKey);

        String currProcess = DebugUtil.getCurProcessName(DuerSDKImpl.getInstance().getmContext());


        // Android names private secondary processes with a colon; an empty process name also skips
        // the request.
        if (!TextUtils.isEmpty(currProcess) && !currProcess.contains(":")) {//主进程调用
            requestServer(callBack);
        }
    }

    private void requestServer(VerifyCallBack callBack) {
        try {
            AppLogger.i("sdkVerify","requestServer:");
            JSONObject requestJson = new JSONObject();
            requestJson.put("appid", verifyAppId);
            requestJson.put("appkey", verifyAppKey);
            requestJson.put("sdk_ui", DuerSDKImpl.getSdkConfig().getSdkWithUi());//YES/NO
            requestJson.put("sdk_init", "yes");//可填字段，yes/no 标明是否由SDK发起初始化调用
            requestJson.put("appname", DuerSDKImpl.getInstance().getmContext().getPackageName());//可填字段，应用包名
            requestJson.put("cuid", DuerSDKImpl.getSdkConfig().getCUID());//可填字段，用户标识
            requestJson.put("app_ver", DuerSDKImpl.getSdkConfig().getAppVersion());
            requestJson.put("sample_name", "bear_brain_wireless");
            requestJson.put("request_uid", DuerSDKImpl.getSdkConfig().getCUID());
            requestJson.put("from_client", DuerSDKImpl.getSdkConfig().getFromClient());
            requestJson.put("operation_system", "android");
            requestJson.put("operation_system_version", Build.VERSION.RELEASE);
            requestJson.put("device_brand", Build.BRAND);
            requestJson.put("device_model", Build.MODEL);
            // The request_mode field is added only in offline mode and is absent otherwise.
            if(DuerSDKImpl.getSdkConfig().getIsOffline()){
                requestJson.put("request_mode","offline");
            }

            GetSdkVerifyRequest request = new GetSdkVerifyRequest(DuerSDKImpl.getSdkConfig().getSdkRegistUrl(), requestJson);
            // Replies that fail, or whose data is not a GetSdkVerifyResponse, invoke neither
            // callback method.
            request.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse response) {
                    try {
                        if (response.isSuccess() && response.getData() instanceof GetSdkVerifyResponse) {
                            JSONObject resultJson = ((GetSdkVerifyResponse)response.getData()).getMsgJsonObj();
                            // optInt yields 0 when "status" is missing, which is treated as
                            // failure; optString yields "" for a missing msg.
                            int status = resultJson.optInt("status");//1300:校验成功，其余失败
                            if(CODE_VERIFY_PASS != status){
                                String msg = resultJson.optString("msg");
                                if(callBack != null){
                                    callBack.onFailure(status,msg == null ? "" : msg);
                                }
                            }else {
                                callBack.onSucess();
                            }
                        }
                    } catch (Exception ex) {
                        // Exceptions from parsing or from the callback's own code end here, so the
                        // caller gets no notice of them.
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the JSON or starting the request end here, and the callback is
            // not called.
            e.printStackTrace();
        }
    }


    public String getAppId(){
        // Reloads from encrypted storage; if the stored value is also empty, the lookup repeats on
        // every call.
        if(TextUtils.isEmpty(verifyAppId)){
            // ""+SAVE_APPID is the same string as SAVE_APPID, so this reads the key that
            // startVerifySdk wrote.
            verifyAppId = PreferenceUtil.getStringEncrypt(DuerSDKImpl.getInstance().getmContext(),
                    ""+SAVE_APPID, "");
        }
        return verifyAppId;
    }

    public String getAppKey(){
        if(TextUtils.isEmpty(verifyAppKey)){
            verifyAppKey = PreferenceUtil.getStringEncrypt(DuerSDKImpl.getInstance().getmContext(),
                    SAVE_APPKEY, "");
        }
        return verifyAppKey;
    }


    /**
     * The setters change memory only; storage keeps the value last saved by startVerifySdk.
     */
    public void setAppId(String appid){
        verifyAppId = appid;
    }

    public void setAppKey(String appKey){
        verifyAppKey = appKey;
    }

    //清除内存的appkey和appid，但未清除本地存储的
    public void reSetMemAppkeyAppid(){
        // After this, the next getAppId or getAppKey call reloads the stored values.
        verifyAppKey = "";
        verifyAppId = "";
    }
}
