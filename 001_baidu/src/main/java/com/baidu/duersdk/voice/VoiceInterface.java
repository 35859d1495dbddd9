/*
 * Declares the voice contract that VoiceImpl fulfils. Callers build a VoiceParam, call
 * startRecognition with an IVoiceEventListener, and then receive a series of VoiceResult objects
 * whose status tells which stage of recognition each one reports. The enums give the input modes,
 * the stages and the network mode. cancelRecognition and recognitionFinish end a session early.
 */
package com.baidu.duersdk.voice;

import android.content.Context;
import android.content.Intent;

import com.baidu.duersdk.CommonInterface;

import java.util.HashMap;

public interface VoiceInterface extends CommonInterface {

    /**
     * Fully qualified class names held as strings; CLASSIMPLNAME names VoiceImpl.
     */
    String CLASSDEFAULTNAME = "com.baidu.duersdk.voice.NullVoiceImpl";
    String CLASSIMPLNAME = "com.baidu.duersdk.voice.VoiceImpl";

    /**
     * VoiceImpl turns TOUCH into "touch" and AUTO_REC into "model-vad" for the manager; a null
     * mode behaves as TOUCH.
     */
    enum VoiceMode {
        // 按键触发
        TOUCH,
        // 静默触发
        AUTO_REC
    }

    /**
     * VoiceImpl sets these from recognizer events. READY, BEGIN, REC_END, VOLUME and EXIT come
     * from the matching asr events, PARTIAL comes from both partial and final results, and
     * asr.finish gives FINISH or ERROR depending on its error code.
     */
    enum VoiceState {
        // 开始录音
        READY,
        // 识别开始
        BEGIN,
        // 返回部分结果
        PARTIAL,
        // 当前音量
        VOLUME,
        // 结束录音，本次识别完成
        FINISH,
        // 识别结束
        REC_END,
        // 错误出现
        ERROR,
        // 退出事件
        EXIT
    }

    enum NETWORKMODE {
        NETWORKMODE_ONLINE,
        NETWORKMODE_OFFLINE
    }

    /**
     * Input to startRecognition; VoiceImpl reads voiceMode and keyworld itself and passes the
     * whole object on to the manager.
     */
    class VoiceParam {
        private VoiceMode voiceMode;
        private String keyworld;
        private String extraParam;
        private String voiceSdkServerUrl;
        private boolean voiceDebug;
        private NETWORKMODE networkMode;
        private Intent offlineIntent;
        private HashMap<String, Object> extraVoiceParamMap;

        /**
         * The extra map starts empty rather than null, but setExtraVoiceParamMap can replace it
         * with any value, null included.
         */
        public VoiceParam() {
            extraVoiceParamMap = new HashMap<String, Object>();
        }

        public VoiceMode getVoiceMode() {
            return voiceMode;
        }

        public void setVoiceMode(VoiceMode voiceMode) {
            this.voiceMode = voiceMode;
        }

        public String getKeyworld() {
            return keyworld;
        }

        public void setKeyworld(String keyworld) {
            this.keyworld = keyworld;
        }

        public String getExtraParam() {
            return extraParam;
        }

        public void setExtraParam(String extraParam) {
            this.extraParam = extraParam;
        }

        public String getVoiceSdkServerUrl() {
            return voiceSdkServerUrl;
        }

        public void setVoiceSdkServerUrl(String voiceSdkServerUrl) {
            this.voiceSdkServerUrl = voiceSdkServerUrl;
        }

        public NETWORKMODE getNetworkMode() {
            return networkMode;
        }

        public void setNetworkMode(NETWORKMODE networkMode) {
            this.networkMode = networkMode;
        }

        public Intent getOfflineIntent() {
            return offlineIntent;
        }

        public void setOfflineIntent(Intent offlineIntent) {
            this.offlineIntent = offlineIntent;
        }

        public HashMap<String, Object> getExtraVoiceParamMap() {
            return extraVoiceParamMap;
        }

        public void setExtraVoiceParamMap(HashMap<String, Object> extraVoiceParamMap) {
            this.extraVoiceParamMap = extraVoiceParamMap;
        }

        public boolean isVoiceDebug() {
            return voiceDebug;
        }

        public void setVoiceDebug(boolean voiceDebug) {
            this.voiceDebug = voiceDebug;
        }

    }

    /**
     * Built anew for each event; which fields carry data depends on status: volume for VOLUME,
     * text and speechId for PARTIAL, text, duerResult and duerMsgTime for FINISH, and the error
     * codes for ERROR.
     */
    class VoiceResult {
        private VoiceState status;
        private String speakText;
        /**
         * Starts as "" while the other strings start null until set; VoiceImpl does not set it.
         */
        private String voiceOriginalResult = "";
        private String duerResult;
        private String speechId;
        private int volume;
        private int errorCode;
        private int subErrorCode;
        /**
         * Defaults to online; VoiceImpl does not change it.
         */
        private NETWORKMODE netWorkMode = NETWORKMODE.NETWORKMODE_ONLINE;
        /**
         * Milliseconds, computed by VoiceImpl as message end time minus message start time.
         */
        private long duerMsgTime;

        public VoiceState getStatus() {
            return status;
        }

        public void setStatus(VoiceState status) {
            this.status = status;
        }

        public String getSpeakText() {
            return speakText;
        }

        public void setSpeakText(String speakText) {
            this.speakText = speakText;
        }

        public String getVoiceOriginalResult() {
            return voiceOriginalResult;
        }

        public void setVoiceOriginalResult(String voiceOriginalResult) {
            this.voiceOriginalResult = voiceOriginalResult;
        }

        public String getDuerResult() {
            return duerResult;
        }

        public void setDuerResult(String duerResult) {
            this.duerResult = duerResult;
        }

        public String getSpeechId() {
            return speechId;
        }

        public void setSpeechId(String speechId) {
            this.speechId = speechId;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getSubErrorCode() {
            return subErrorCode;
        }

        public void setSubErrorCode(int subErrorCode) {
            this.subErrorCode = subErrorCode;
        }

        public NETWORKMODE getNetWorkMode() {
            return netWorkMode;
        }

        public void setNetWorkMode(NETWORKMODE netWorkMode) {
            this.netWorkMode = netWorkMode;
        }

        public long getDuerMsgTime() {
            return duerMsgTime;
        }

        public void setDuerMsgTime(long duerMsgTime) {
            this.duerMsgTime = duerMsgTime;
        }
    }

    /**
     * Called synchronously from the recognizer's event callback, with a new VoiceResult for each
     * event.
     */
    public interface IVoiceEventListener {
        public void onVoiceEvent(VoiceResult voiceResult);
    }

    /**
     * In VoiceImpl this resets the timing record and cancels the current recognition through the
     * manager.
     */
    void cancelRecognition(Context context);

    /**
     * In VoiceImpl this resets the timing record and calls the manager's speakTouchFinish.
     */
    void recognitionFinish(Context context);

    /**
     * Starts a session; with a null VoiceParam, VoiceImpl starts nothing and keeps the previous
     * listener.
     */
    void startRecognition(Context context, VoiceParam voiceParam, IVoiceEventListener eventListener);
}
