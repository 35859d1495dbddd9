package com.baidu.duersdk;

import android.content.Context;

import com.baidu.duersdk.longconnect.LongConnectInterface;
import com.baidu.duersdk.message.MessageInterface;
import com.baidu.duersdk.sdkverify.SdkVerifyManager;
import com.baidu.duersdk.statusevent.StatusEventInterface;
import com.baidu.duersdk.thirdStatic.ThirdStaticInterface;
import com.baidu.duersdk.tts.TTSInterface;
import com.baidu.duersdk.upload.UploadInterface;
import com.baidu.duersdk.voice.VoiceInterface;

/**
 * SDK
 * 负责初始化和注册SDK
 */
public interface DuerSDK {
    /**
     * 初始化SDK
     * @param context
     */
    void initSDK(Context context);

    /**
     * 注册SDK
     * @param appId
     * @param appKey
     * @param callBack
     */
    void registSDK(String appId, String appKey, SdkVerifyManager.VerifyCallBack callBack);

    /**
     * 启动UI
     * @param context
     */
    void startUI(Context context);

    public interface SDKErrorLisner {
        public void onError(int code);
    }

    /**
     * 设置错误监听
     * @param errorLisner
     */
    void addSDKErrorLisener(SDKErrorLisner errorLisner);

    /**
     * 获取TTS接口
     * @return TTSInterface
     */
    TTSInterface getSpeech();

    /**
     * 获取VoiceInterface接口
     * @return VoiceInterface
     */
    VoiceInterface getVoiceRecognize();

    /**
     * 获取MessageInterface接口
     * @return
     */
    MessageInterface getMessageEngine();

    /**
     * 销毁
     */
    void destory();

    /**
     * 获取长连服务
     * @return
     */
    LongConnectInterface getLongConnectService();

    /**
     * 获取上传SDK
     * @return
     */
    UploadInterface getUpload();

    /**
     * 获取第三方统计
     * @return
     */
    ThirdStaticInterface getThirdStatic();

    StatusEventInterface getStatusEvent();
}
