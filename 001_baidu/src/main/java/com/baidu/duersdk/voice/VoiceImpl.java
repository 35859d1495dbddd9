/*
 * Adapts the event stream of a speech recognizer, driven through VoiceRecognitionManager, to the
 * VoiceInterface callbacks. startRecognition maps the requested mode, registers one inner
 * EventListener if none is registered, and remembers the caller's IVoiceEventListener. The inner
 * listener turns each "asr.*" event into a fresh VoiceResult and delivers it to that caller.
 * Across one utterance it fills two buffers, both emptied on "asr.begin": text from final results,
 * and payload bytes from third-party partial chunks. "asr.finish" delivers both buffers and the
 * timing kept in logInfo, or an error; destory unregisters the listener so that the next start
 * registers a new one.
 */
package com.baidu.duersdk.voice;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.voice.manager.VoiceRecognitionManager;
import com.baidu.duersdk.voice.statistics.LogInfoT112;
import com.baidu.speech.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceImpl implements VoiceInterface {
    private static final String TAG = "VoiceImpl";
    private static final String TAG_TIME = "VoiceImpl2";
    /**
     * Set by startRecognition and read in every branch of the inner listener; once destory clears
     * it, events are still processed and logged but not delivered.
     */
    private IVoiceEventListener eventStartListener;
    /**
     * Created and registered only on the first start after construction or after destory, so
     * repeated starts reuse one registration.
     */
    private WebViewAsrEventManagerListener mEventManagerListener;
    /**
     * Counts "dumi" chunks of the current session, only for log tags; each startRecognition sets
     * it back to zero.
     */
    private int dumiResultLogIndex = 0;
    // 语音结果缓冲
    private StringBuffer partialDuerResultBuffer = new StringBuffer();
    /**
     * Collects the recognized text: each final_result's best_result is appended, and asr.finish
     * falls back to results_recognition[0] when nothing was appended.
     */
    private StringBuffer partialVoiceResultBuffer = new StringBuffer();
    /**
     * Timing record for one utterance: the first third_result chunk stamps the message end time
     * and the first final_result stamps the start time, and asr.finish reports their difference.
     */
    private final LogInfoT112 logInfo = new LogInfoT112();

    /**
     * The context is not used.
     */
    public VoiceImpl(Context context) {
    }

    @Override
    public void cancelRecognition(Context context) {
        // Resets the timing record of the abandoned utterance before the manager cancels it.
        if (logInfo != null) logInfo.reSetInfo();
        VoiceRecognitionManager.getInstance().cancelVoiceReco();
    }

    @Override
    public void recognitionFinish(Context context) {
        if (logInfo != null) logInfo.reSetInfo();
        // Resets the timing record the same way, then hands the end of capture to the manager.
        VoiceRecognitionManager.getInstance().speakTouchFinish();
    }

    @Override
    public void destory() {
        VoiceRecognitionManager.getInstance().destoryEventManager(mEventManagerListener);
        mEventManagerListener = null;
        eventStartListener = null;
    }

    @Override
    public boolean isAvailable() {
        // Always reports true; no check of the recognizer or the device is made.
        return true;
    }

    @Override
    public void startRecognition(Context context, VoiceParam voiceParam, IVoiceEventListener eventStartListener) {
        try {
            AppLogger.i(TAG_TIME, "startRecognition-1:" + System.currentTimeMillis());
            // The timing record and chunk counter are reset even when voiceParam is null and
            // nothing is started.
            logInfo.reSetInfo();
            dumiResultLogIndex = 0;
            // With a null voiceParam the call does nothing further, and the previous listener
            // stays in place.
            if (null != voiceParam) {
                if (null == mEventManagerListener) {
                    mEventManagerListener = new WebViewAsrEventManagerListener();
                    VoiceRecognitionManager.getInstance().registerEventManagerListener(context, mEventManagerListener);
                }
                // Mode string for the manager: TOUCH gives "touch", AUTO_REC gives "model-vad",
                // and a null mode keeps the default "touch".
                String mode = "touch";
                if (null != voiceParam.getVoiceMode()) {
                    switch (voiceParam.getVoiceMode()) {
                        case TOUCH:
                            mode = "touch";
                            break;
                        case AUTO_REC:
                            mode = "model-vad";
                            break;
                        default:
                            break;
                    }
                }
                AppLogger.i(TAG_TIME, "startRecognition-2:" + System.currentTimeMillis());
                // Stored before startVoiceReco so that every event the manager emits for this
                // start reaches this caller.
                this.eventStartListener = eventStartListener;
                VoiceRecognitionManager.getInstance().startVoiceReco(context, mode, voiceParam.getKeyworld(), voiceParam);
            }
        } catch (Exception e) {
            // Any exception is only printed, so the caller gets no callback and no sign that
            // starting failed.
            e.printStackTrace();
        }
    }

    /**
     * Receives every recognizer event and tests it against each "asr.*" name below, calling the
     * listener synchronously on the thread that invoked onEvent.
     */
    public class WebViewAsrEventManagerListener implements EventListener {

        @Override
        public void onEvent(String event, String params, byte[] data, int offset, int length) {
            // A new VoiceResult per event, so fields set for one state never carry into another;
            // fields left unset keep Java defaults, for example errorCode 0 on the success path of
            // asr.finish.
            VoiceResult voiceResult = new VoiceResult();
            AppLogger.i(TAG, "event ："
                    + event);
            AppLogger.i(TAG, "params ："
                    + params);
            if ("asr.ready".equals(event)) {
                AppLogger.i(TAG,
                        "start "
                                + System.currentTimeMillis());
                AppLogger.i(TAG_TIME, "ASR_READY:" + System.currentTimeMillis());
                if (eventStartListener != null) {
                    voiceResult.setErrorCode(0);
                    voiceResult.setSpeakText("");
                    voiceResult.setSpeechId("");
                    voiceResult.setStatus(VoiceState.READY);
                    voiceResult.setVolume(0);
                    eventStartListener.onVoiceEvent(voiceResult);
                }
            }
            if ("asr.begin".equals(event)) {
                AppLogger.i(TAG_TIME, "ASR_BEGIN:" + System.currentTimeMillis());
                // Start of a new utterance: both buffers are emptied here, or recreated if null,
                // so the previous utterance's text and payload do not reach this one's asr.finish.
                if (partialDuerResultBuffer == null) {
                    partialDuerResultBuffer = new StringBuffer();
                } else {
                    partialDuerResultBuffer.delete(0, partialDuerResultBuffer.length());
                }
                if (partialVoiceResultBuffer == null) {
                    partialVoiceResultBuffer = new StringBuffer();
                } else {
                    partialVoiceResultBuffer.delete(0, partialVoiceResultBuffer.length());
                }
                AppLogger.i(TAG,
                        "speaking");
                if (eventStartListener != null) {
                    voiceResult.setErrorCode(0);
                    voiceResult.setSpeakText("");
                    voiceResult.setSpeechId("");
                    voiceResult.setStatus(VoiceState.BEGIN);
                    voiceResult.setVolume(0);
                    eventStartListener.onVoiceEvent(voiceResult);
                }
            }
            if ("asr.end".equals(event)) {
                AppLogger.i(TAG_TIME, "ASR_END:" + System.currentTimeMillis());
                AppLogger.i(TAG,
                        "recognition");
                voiceResult.setErrorCode(0);
                voiceResult.setSpeakText("");
                voiceResult.setSpeechId("");
                voiceResult.setStatus(VoiceState.REC_END);
                voiceResult.setVolume(0);
                if (eventStartListener != null) {
                    eventStartListener.onVoiceEvent(voiceResult);
                }
            }
            if ("asr.volume".equals(event)) {
                // Volume stays 0 when params is not JSON or lacks "volume-percent"; the event is
                // still delivered.
                int volume = 0;
                try {
                    JSONObject volumeObject = new JSONObject(params);
                    volume = volumeObject.optInt("volume-percent");
                    AppLogger.i(TAG_TIME, "ASR_VOLUME:" + volume + " " + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eventStartListener != null) {
                    voiceResult.setErrorCode(0);
                    voiceResult.setSpeakText("");
                    voiceResult.setSpeechId("");
                    voiceResult.setStatus(VoiceState.VOLUME);
                    voiceResult.setVolume(volume);
                    eventStartListener.onVoiceEvent(voiceResult);
                }
            }
            if ("asr.partial".equals(event)) {
                AppLogger.i(TAG,
                        "partial:" + params + " data:" + data);
                // json stays null if parsing fails, and then none of the three result_type
                // branches runs.
                JSONObject json = null;
                try {
                    json = new JSONObject(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判断第三方结果
                if (data != null && json != null && json.optString("result_type") != null
                        && json.optString("result_type").equals("third_result")) {
                    // Only the first third-party chunk since the last reset sets the end time.
                    if (logInfo.getMsgEndTime() == 0) {
                        logInfo.setMsgEndTime(System.currentTimeMillis());
                    }

                    try {
                        // Chunk layout as read here: bytes 0-3 are a header, bytes 4-11 an 8-byte
                        // tag, and bytes 12 onward the payload; a chunk shorter than 12 bytes
                        // throws inside this try and is dropped.
                        byte[] header = new byte[4];

                        header[0] = data[0];
                        header[1] = data[1];
                        header[2] = data[2];
                        header[3] = data[3];

                        // Assembles the four header bytes as one little-endian int, byte 0 lowest
                        // and byte 3 highest; for example 01 00 00 00 gives 1. The value is only
                        // logged.
                        int baoliu = (header[1] << 8) & 0xFF00 | header[0] & 0xFF | (header[2] << 24) >>> 8 | header[3] << 24;

                        byte[] tagBytes = new byte[8];
                        System.arraycopy(data, 4, tagBytes, 0, 8);

                        // Decoded with the platform default charset; only a tag containing "dumi"
                        // marks a payload to keep.
                        String tagString = new String(tagBytes);

                        if (tagString != null && tagString.contains("dumi")) {
                            AppLogger.i(TAG_TIME, "ASR_DUMI_RESULT" + dumiResultLogIndex++ + ": " + System.currentTimeMillis());
                            // The payload is everything after the 12-byte prefix, so a 20-byte
                            // chunk yields 8 bytes; non-empty payloads are appended in arrival
                            // order, joining a payload split over several events.
                            byte[] dumiData = new byte[data.length - 12];
                            System.arraycopy(data, 12, dumiData, 0, dumiData.length);
                            if (!TextUtils.isEmpty(new String(dumiData))) {
                                partialDuerResultBuffer.append(new String(dumiData));
                            }

                            AppLogger.i(TAG, "data:" + baoliu + " " + tagString + " " + partialDuerResultBuffer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (json != null && json.optString("result_type") != null && json.optString("result_type").equals("partial_result")) {
                    //partial_result   含有partial字符串 ，是临时识别结果，识别结果不稳定，
                    //临时识别结果，对于用户影响仅为语音转语字的体验，不影响语义结果或响应
                    if (eventStartListener != null) {
                        // Partial text is forwarded as it arrives and is not buffered; only final
                        // results feed the text delivered with asr.finish.
                        String speakText = "";
                        try {
                            speakText = json.optString("best_result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String speechId = "";
                        try {
                            // If origin_result is absent, the NPE is caught and speechId stays "".
                            speechId = json.optJSONObject("origin_result").optString("sn");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        voiceResult.setErrorCode(0);
                        voiceResult.setSpeakText(speakText);
                        voiceResult.setSpeechId(speechId);
                        voiceResult.setStatus(VoiceState.PARTIAL);
                        voiceResult.setVolume(0);
                        eventStartListener.onVoiceEvent(voiceResult);
                    }
                } else if (json != null && json.optString("result_type") != null && json.optString("result_type").equals("final_result")) {
                    //final_result final_result 是语音尾点判停推送int识别结果 ；final_result中存储识别结果
                    //面对用户的语音转语字结果，和最终的语义结果
                    if (logInfo.getMsgStartTime() == 0) {
                        // Only the first final_result since the last reset sets the start time,
                        // which asr.finish subtracts from the end time.
                        logInfo.setMsgStartTime(System.currentTimeMillis());
                    }
                    if (eventStartListener != null) {
                        String speakText = "";
                        try {
                            speakText = json.optString("best_result");
                            AppLogger.i(TAG_TIME, "ASR_FINAL_RESULT: " + System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String speechId = "";
                        try {
                            speechId = json.optJSONObject("origin_result").optString("sn");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (json.optString("result_type").equals("final_result")) {
                            // Each final result adds its best_result, so two final results "ab"
                            // and "cd" give "abcd" at asr.finish.
                            partialVoiceResultBuffer.append(speakText);
                        }
                        if (json.optString("result_type").equals("final_result")) {
                            AppLogger.i(TAG_TIME, "ASR_FINISH_RESULTQUERY: " + speakText + " " + System.currentTimeMillis());
                        }
                        voiceResult.setErrorCode(0);
                        voiceResult.setSpeakText(speakText);
                        voiceResult.setSpeechId(speechId);
                        // A final result is still reported with status PARTIAL; the joined text is
                        // delivered only with FINISH.
                        voiceResult.setStatus(VoiceState.PARTIAL);
                        voiceResult.setVolume(0);
                        eventStartListener.onVoiceEvent(voiceResult);
                    }
                }
            }
            if ("asr.finish".equals(event)) {
                AppLogger.i(TAG, "finished："
                        + params);
                AppLogger.i(TAG_TIME, "ASR_FINISH:" + System.currentTimeMillis());
                JSONObject json = null;
                int error = 0;
                int sub_error = 0;
                String voiceSn = "";
                String desc = "";
                try {
                    json = new JSONObject(params);
                    error = json.optInt("error", 0);
                    // error is read before this line, so it is kept even if origin_result is
                    // missing and this line throws; desc and sub_error come after it and then keep
                    // their defaults.
                    voiceSn = json.optJSONObject("origin_result").optString("sn");
                    desc = json.optString("desc");
                    try {
                        // 子错误码
                        sub_error = json.optInt("sub_error", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (partialVoiceResultBuffer != null) {
                    if (partialVoiceResultBuffer.length() == 0) {
                        // 没有final_result时，从results_recognition中取识别结果
                        try {
                            // Fallback when the utterance had no final_result: the first entry of
                            // results_recognition becomes the text. If params did not parse, json
                            // is null, the exception is caught and the text stays empty.
                            JSONArray resultArray = json.optJSONArray("results_recognition");
                            if (resultArray != null && resultArray.length() > 0) {
                                partialVoiceResultBuffer.append(resultArray.optString(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // An error of 0 counts as success, and so does a params string that could not be
                // parsed, since error then keeps its default of 0.
                if (error == 0) {
                    // 语音识别状态描述以及语音识别结果
                    if (eventStartListener != null) {
                        long start = System.currentTimeMillis();
                        voiceResult.setDuerResult(partialDuerResultBuffer.toString());
                        voiceResult.setSpeakText(partialVoiceResultBuffer.toString());
                        AppLogger.i(TAG, "语音解析结果为voice:" + voiceResult.getSpeakText());
                        AppLogger.i(TAG, "receive message:" + System.currentTimeMillis());
                        AppLogger.i(TAG, "receive message content:" + voiceResult.getDuerResult());
                        try {
                            // Parses the joined payload only to log its logid; if the payload is
                            // not a single JSON object the exception is printed and delivery still
                            // goes ahead.
                            JSONObject dumiResultJson = new JSONObject(partialDuerResultBuffer.toString());
                            AppLogger.i(TAG_TIME, "ASR_DUMI_LOGID: " + dumiResultJson.optString("logid") + " " + System.currentTimeMillis());
                            AppLogger.i(TAG_TIME, "ASR_VOICE_SN: " + voiceSn + " " + System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long end = System.currentTimeMillis();
                        AppLogger.i(TAG_TIME, "countidtime: " + (end - start));
                        voiceResult.setSpeechId(voiceSn);
                        voiceResult.setStatus(VoiceState.FINISH);
                        voiceResult.setVolume(0);
                        // End time minus start time, both from logInfo; for example an end of 5200
                        // and a start of 5000 give 200.
                        voiceResult.setDuerMsgTime(logInfo.getMsgEndTime() - logInfo.getMsgStartTime());
                        eventStartListener.onVoiceEvent(voiceResult);
                    }
                } else { // 返回错误信息
                    AppLogger.v(TAG, "错误码：" + error + "，错误信息:" + desc);
                    if (eventStartListener != null) {
                        // The error result carries error, sub_error and the serial number but no
                        // text, and duerResult stays null, so the buffered payload is not
                        // delivered.
                        voiceResult.setErrorCode(error);
                        voiceResult.setSubErrorCode(sub_error);
                        voiceResult.setSpeakText("");
                        voiceResult.setSpeechId(voiceSn);
                        voiceResult.setStatus(VoiceState.ERROR);
                        voiceResult.setVolume(0);
                        eventStartListener.onVoiceEvent(voiceResult);
                    }
                    // 语音识别报错情况处理
                    AppLogger.d(TAG, " VoiceRecognition Exception !  ");
                }
            } else if ("asr.exit".equals(event)) {
                // EXIT is delivered with empty text and id; the buffers are left as they are.
                if (eventStartListener != null) {
                    voiceResult.setErrorCode(0);
                    voiceResult.setSpeakText("");
                    voiceResult.setSpeechId("");
                    voiceResult.setStatus(VoiceState.EXIT);
                    voiceResult.setVolume(0);
                    eventStartListener.onVoiceEvent(voiceResult);
                }
            }
        }
    }
}
