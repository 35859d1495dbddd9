/*
 * Manages three speech-SDK EventManager channels from one lazily created singleton: "asr" for
 * recognition, "wp" for wake-up and "slot" for slot upload, each driven by JSON-encoded commands.
 * Each channel is created the first time a listener is registered for it; startLoadOffline can
 * also create the asr one. Every send is skipped while its manager field is null, so a caller must
 * register a listener before starting wake-up, slot upload or recognition. startVoiceReco merges
 * the SDK config, a freshly built SDK message, the caller's VoiceParam and debug settings into one
 * parameter object and sends asr.start; speakTouchFinish and cancelVoiceReco then end that
 * session.
 */
package com.baidu.duersdk.voice.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.constant.DebugConfig;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.message.SendMessageData;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.voice.VoiceInterface;
import com.baidu.duersdk.voiceasr.R;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.MicrophoneInputStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceRecognitionManager {
    //万能唤醒状态
    public static final String WP_ENTER = "wp.enter";
    public static final String WP_EXIT = "wp.exit";
    /**
     * Of the wake-up event names, only this one and WP_STOP are sent by this class, from
     * startWakeUp and stopWakeUp.
     */
    public static final String WP_START = "wp.start";
    public static final String WP_STOP = "wp.stop";
    public static final String WP_END = "wp.end";
    public static final String WP_DATA = "wp.data";

    //槽协议状态
    public static final String SLOT_START = "slot.start";
    /**
     * Only SLOT_START is sent here, by contactsSlotStart; SLOT_FINISH is not sent by this class.
     */
    public static final String SLOT_FINISH = "slot.finish";

    /**
     * Of these recognition event names, this class sends only ASR_START, ASR_STOP and ASR_CANCEL.
     */
    public static final String ASR_EXIT = "asr.exit";
    public static final String ASR_ENTER = "asr.enter";
    public static final String ASR_READY = "asr.ready";
    public static final String ASR_BEGIN = "asr.begin";
    public static final String ASR_END = "asr.end";
    public static final String ASR_FINISH = "asr.finish";
    public static final String ASR_PARTIAL = "asr.partial";
    public static final String ASR_VOLUME = "asr.volume";
    public static final String ASR_START = "asr.start";
    public static final String ASR_STOP = "asr.stop";
    public static final String ASR_CANCEL = "asr.cancel";

    private static final String TAG = VoiceRecognitionManager.class.getSimpleName();

    MicrophoneInputStream mic;

    /**
     * Each manager stays null until its register method creates it, and the matching destroy
     * method sets it back to null; the asr one can also be created by startLoadOffline.
     */
    private EventManager mVoiceEventManager;
    private EventManager mWpEventManager;
    private EventManager mSlotEventManager;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile VoiceRecognitionManager instance = null;

    public static final String VOICE_MODE_TOUCH = "touch";
    public static final String VOICE_MODE_VAD = "model-vad";

    /**
     * Sent as "pid" in both the recognition parameters and the contacts slot upload; nothing in
     * this class reassigns it.
     */
    private int voicePid = XIAODU_CHINESE_PID;
    /**
     * Fallback recognition "url", used only when VoiceParam supplies no server URL; a debug URL or
     * an extra voice param can still replace it later in startVoiceReco.
     */
    private String voiceUrl = VOICE_SERVER;

    private static final String RECOGNIZE_NETMODE = "networkmode";

    private static final String RECOGNIZE_NETMODE_ONLINE = "networkmode_online";

    /**
     * Offline loading and unloading happen only when the mode string equals this value; a null or
     * any other mode string does nothing there.
     */
    private static final String RECOGNIZE_NETMODE_OFFLINE = "networkmode_offline";

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static VoiceRecognitionManager getInstance() {
        if (instance == null) {
            synchronized (VoiceRecognitionManager.class) {
                if (instance == null) {
                    instance = new VoiceRecognitionManager();
                }
            }
        }
        return instance;
    }

    /**
     * ctx is used only when the manager is first created; later calls reuse it. A repeated call
     * with the same listener unregisters it and registers it again.
     */
    public void registerWpEventManagerListener(Context ctx, final EventListener listener) {
        if (mWpEventManager == null) {
            mWpEventManager = EventManagerFactory.create(ctx, "wp");
        }
        mWpEventManager.unregisterListener(listener);
        mWpEventManager.registerListener(listener);
    }

    public void unRegisterWpEventManagerListener(final EventListener listener) {
        if (mWpEventManager != null) {
            mWpEventManager.unregisterListener(listener);
        }
    }

    /**
     * Only the given listener is unregistered before the reference is dropped, and no WP_STOP is
     * sent, so a session that is running is not stopped by this method.
     */
    public void destoryWpEventManager(final EventListener listener) {
        unRegisterWpEventManagerListener(listener);
        if (mWpEventManager != null) {
            mWpEventManager = null;
        }
    }

    public void registerSlotEventManagerListener(Context ctx, final EventListener listener) {
        if (mSlotEventManager == null) {
            mSlotEventManager = EventManagerFactory.create(ctx, "slot");
        }
        mSlotEventManager.unregisterListener(listener);
        mSlotEventManager.registerListener(listener);
    }

    public void unRegisterSlotEventManagerListener(final EventListener listener) {
        if (mSlotEventManager != null) {
            mSlotEventManager.unregisterListener(listener);
        }
    }

    public void destorySlotEventManager(final EventListener listener) {
        unRegisterSlotEventManagerListener(listener);

        if (mSlotEventManager != null) {
            mSlotEventManager = null;
        }
    }

    /**
     * The parameters are sample rate 16000, a keyword file and a license from assets, and a
     * resource file from the app's native library directory. Stop is sent before start so a
     * session that is already running restarts with these parameters. If no wake-up listener has
     * been registered, the map is built and then discarded.
     */
    public void startWakeUp(Context ctx) {
        Map<String, Object> params = new HashMap();
        params.put("sample", 16000);
        params.put("kws-file", "assets:///WakeUp.bin");
        params.put("license", "assets:///license-android-easr_robot.txt");

        String path = String.format("%s/%s", ctx.getApplicationInfo().nativeLibraryDir,
                "libbd_easr_s1_shoujibaidu_merge_20160526.dat.so");
        params.put("res-file", path);
        if (mWpEventManager != null) {
            mWpEventManager.send(WP_STOP, null, null, 0, 0);
            mWpEventManager.send(WP_START, new JSONObject(params).toString(), null, 0, 0);
        }
    }

    public void stopWakeUp() {
        if (mWpEventManager != null) {
            mWpEventManager.send(WP_STOP, null, null, 0, 0);
        }
    }


    /**
     * Writes the decoder settings into the caller's object in place. A null VoiceParam, online
     * mode and any unlisted mode all give decoder 0 with dec-type 1. Offline mode gives decoder 1
     * and no dec-type. If a put throws, the exception is printed and the remaining keys are
     * skipped.
     */
    private void bindRecoParams(Context ctx, JSONObject recoExternalParams, String keyworld, String vad,
                                VoiceInterface.VoiceParam voiceParam) {
        try {
            // Only startVoiceReco's VAD branch passes a keyword; the touch branch passes null, so
            // "keyword" is omitted there.
            if (!TextUtils.isEmpty(keyworld)) {
                recoExternalParams.put("keyword", keyworld);
            }

            recoExternalParams.put("pid", voicePid);
            if (voiceParam == null) {
                recoExternalParams.put("decoder", 0);
                recoExternalParams.put("dec-type", 1);
            } else if (voiceParam.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_ONLINE) {
                recoExternalParams.put("decoder", 0);
                recoExternalParams.put("dec-type", 1);
            } else if (voiceParam.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE) {
                recoExternalParams.put("decoder", 1);
            } else {
                recoExternalParams.put("decoder", 0);
                recoExternalParams.put("dec-type", 1);
            }

            // The mode name itself becomes the vad value, so it is either "touch" or "model-vad".
            recoExternalParams.put("vad", vad);
            recoExternalParams.put("auth", false);
            recoExternalParams.put("contact", true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the caller's words unchanged as a "contacts" slot, tagged with the current pid and
     * the SDK's CUID. Nothing is sent unless a slot listener was registered first, and exceptions
     * are printed rather than thrown.
     */
    public void contactsSlotStart(String words) {
        try {
            JSONObject slotJsonData = new JSONObject();
            slotJsonData.put("name", "contacts");
            slotJsonData.put("words", words);
            slotJsonData.put("pid", voicePid);
            slotJsonData.put("uid", DuerSDKImpl.getSdkConfig().getCUID());
            slotJsonData.put("decoder-server-fun.contact", true);
            AppLogger.i("VoiceRecognitionManager", "上传通讯录：" + slotJsonData.toString());

            AppLogger.i("demo", "uid:" + DuerSDKImpl.getSdkConfig().getCUID());

            if (mSlotEventManager != null) {
                mSlotEventManager.send(SLOT_START, slotJsonData.toString(), null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows the same create-once, unregister-then-register pattern as the wake-up and slot
     * managers.
     */
    public void registerEventManagerListener(Context ctx, final EventListener listener) {
        if (mVoiceEventManager == null) {
            mVoiceEventManager = EventManagerFactory.create(ctx, "asr");
        }
        mVoiceEventManager.unregisterListener(listener);
        mVoiceEventManager.registerListener(listener);
    }

    public void unRegisterEventManagerListener(final EventListener listener) {
        if (mVoiceEventManager != null) {
            mVoiceEventManager.unregisterListener(listener);
        }
    }

    public void cancelVoiceReco() {
        if (mVoiceEventManager != null) {
            // Sends an empty JSON object "{}" as parameters, whereas speakTouchFinish sends
            // ASR_STOP with null.
            mVoiceEventManager.send(ASR_CANCEL, (new JSONObject()).toString(), null, 0, 0);
        }
    }

    /**
     * Only this listener is unregistered, and no cancel or stop is sent before the reference is
     * dropped.
     */
    public void destoryEventManager(final EventListener listener) {
        unRegisterEventManagerListener(listener);

        if (mVoiceEventManager != null) {
            mVoiceEventManager = null;
        }
    }

    public static final boolean isUserTwoInOne = true;
    /**
     * Initial value of voicePid.
     */
    public static final int XIAODU_CHINESE_PID = 708;
    public static final String VOICE_SERVER = "https://vse.baidu.com/v2";

    /**
     * Acts only when the mode string equals RECOGNIZE_NETMODE_OFFLINE. It builds the license and
     * grammar paths under the native library directory, adds the caller's slot data and decoder 1,
     * and sends asr.kws.load. Unlike the other senders it creates the asr manager if needed, so
     * loading can happen before any listener is registered. A null slot_data throws at toString,
     * which is caught, so nothing is sent.
     */
    public void startLoadOffline(Context ctx, String netWorkmode, JSONObject slot_data) {
        try {
            if (RECOGNIZE_NETMODE_OFFLINE.equals(netWorkmode)) {
                JSONObject inParams = new JSONObject();

                String licenseFilePath = String.format("%s/%s", ctx.getApplicationInfo().nativeLibraryDir,
                        "liblicense_baidu_duersdk_apk.data.so");

                if (!TextUtils.isEmpty(licenseFilePath)) inParams.put("license-file-path", licenseFilePath);

                String grammerFilePath = String.format("%s/%s", ctx.getApplicationInfo().nativeLibraryDir,
                        "libbaidu_speech_grammar.dat.so");
                if (!TextUtils.isEmpty(grammerFilePath)) inParams.put("grammar", grammerFilePath);

                inParams.put("slot-data", slot_data.toString());
                inParams.put("decoder", 1);
                if (mVoiceEventManager == null) {
                    mVoiceEventManager = EventManagerFactory.create(ctx, "asr");
                }
                mVoiceEventManager.send("asr.kws.load", inParams.toString(), null, 0, 0);
            }

            AppLogger.i("rty", "离线模型加载完成");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends asr.kws.unload only in the offline mode and only if the asr manager exists.
     */
    public void uninstallLoadOffline(String netWorkmode) {
        if (RECOGNIZE_NETMODE_OFFLINE.equals(netWorkmode)) {
            if (mVoiceEventManager != null) {
                mVoiceEventManager.send("asr.kws.unload", null, null, 0, 0);
            }
        }
    }

    /**
     * Builds the whole recognition parameter object, then sends asr.start if the asr manager
     * exists. The url is chosen in order, and each later choice overrides the earlier ones:
     * VoiceParam URL or voiceUrl, then the debug voice server URL, then any "url" entry in the
     * extra voice param map. Any exception is printed and ends the call, so nothing is sent if it
     * happens before the send.
     */
    public void startVoiceReco(Context ctx, String voiceMode, String keyworld, VoiceInterface.VoiceParam voiceParam) {
        try {
            JSONObject recoExternalParams = new JSONObject();

            recoExternalParams.put("decoder-server.app", "com.baidu.robot");
            recoExternalParams.put("decoder-server.uid", DuerSDKImpl.getSdkConfig().getCUID(DuerSDKImpl.getSdkConfig().getAppId()));
            recoExternalParams.put("decoder-server-fun.contact", true);

            if (!TextUtils.isEmpty(voiceParam.getExtraParam())) {
                recoExternalParams.put("decoder-server.pam", voiceParam.getExtraParam());
            }

            // An empty query of type "0" is used to build a message whose raw JSON becomes the
            // "decoder-server.pam" value below; debug websocket URL and token are attached only
            // when a debug URL is set.
            SendMessageData data = new SendMessageData();
            data.setQuery("");
            data.setQueryType("0");
            data.setSpeechId("");

            if (!TextUtils.isEmpty(DebugConfig.getInstance().getDebugWsUrl())) {
                HashMap<String, Object> extraParamMap = new HashMap<>();
                extraParamMap.put("debug_ws_url", DebugConfig.getInstance().getDebugWsUrl());
                extraParamMap.put("debug_token", DebugConfig.getInstance().getDebugToken());
                data.setExtraParamMap(extraParamMap);
            }

            DuerMessage duerMessage = DuerSDKImpl.getMessage().createMessage(data);
            String duerSendMsgString = duerMessage.getBubble_raw_data();

            if (!TextUtils.isEmpty(voiceParam.getExtraParam())) {
                try {
                    // Each top-level key of the extra param JSON is copied into the message JSON
                    // and overwrites a key of the same name. Only String, Double, Long and Integer
                    // values are copied, so booleans, nested objects and arrays are dropped. If
                    // either string fails to parse, the unmerged message string is kept.
                    JSONObject duerSendMsg = new JSONObject(duerSendMsgString);
                    JSONObject extraParamJson = new JSONObject(voiceParam.getExtraParam());
                    Iterator<String> iterator = extraParamJson.keys();
                    while (iterator.hasNext()) {
                        String jsonKey = iterator.next();
                        Object itemObj = extraParamJson.opt(jsonKey);
                        if (itemObj == null) {
                            continue;
                        }
                        if (itemObj instanceof String) {
                            duerSendMsg.put(jsonKey, String.valueOf(itemObj));
                        } else if (itemObj instanceof Double) {
                            duerSendMsg.put(jsonKey, (double) itemObj);
                        } else if (itemObj instanceof Long) {
                            duerSendMsg.put(jsonKey, (long) itemObj);
                        } else if (itemObj instanceof Integer) {
                            duerSendMsg.put(jsonKey, (int) itemObj);
                        }
                    }
                    duerSendMsgString = duerSendMsg.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This overwrites the raw extra param stored earlier, so the value sent is the SDK
            // message JSON, merged with the extra-param keys when parsing succeeded.
            recoExternalParams.put("decoder-server.pam", duerSendMsgString);

            recoExternalParams.put("decoder-server.app", "com.baidu.robot");
            if (!TextUtils.isEmpty(voiceParam.getVoiceSdkServerUrl())) {
                recoExternalParams.put("url", voiceParam.getVoiceSdkServerUrl());
            } else {
                recoExternalParams.put("url", voiceUrl);
            }
            // "decoder-server.app" was already set above; this step and "key" both use the same
            // app identifier.
            recoExternalParams.put("key", "com.baidu.robot");
            recoExternalParams.put("enable-early-return", true);

            // Offline mode only: slot-data defaults to "{}" when the offline intent, its extras or
            // its "slot-data" string is missing or empty. A malformed slot-data string throws
            // inside its own try, so "slot-data" is omitted while the rest continues.
            if (voiceParam != null && voiceParam.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE) {
                try {
                    JSONObject slot_data = new JSONObject();
                    if (voiceParam.getOfflineIntent() != null && voiceParam.getOfflineIntent().getExtras() != null) {
                        String slot_dataStr = voiceParam.getOfflineIntent().getExtras().getString("slot-data");
                        if (!TextUtils.isEmpty(slot_dataStr)) {
                            slot_data = new JSONObject(slot_dataStr);
                        }
                    }
                    recoExternalParams.put("slot-data", slot_data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // License and grammar paths come from the offline intent's string extras and
                    // are added only when non-empty; unlike startLoadOffline, no default paths are
                    // built here.
                    if (voiceParam.getOfflineIntent() != null) {
                        String license_path = voiceParam.getOfflineIntent().getStringExtra("license-file-path");
                        if (!TextUtils.isEmpty(license_path)) {
                            recoExternalParams.put("license-file-path", license_path);
                        }
                        String grammerPath = voiceParam.getOfflineIntent().getStringExtra("grammar");
                        if (!TextUtils.isEmpty(grammerPath)) {
                            recoExternalParams.put("grammar", grammerPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Any mode other than "model-vad", including null, takes the touch branch, which drops
            // the keyword. In VAD mode with a keyword, a start sound resource id and an endpoint
            // timeout of 1300 are added before the decoder settings.
            if (VOICE_MODE_VAD.equals(voiceMode)) {
                if (!TextUtils.isEmpty(keyworld)) {
                    recoExternalParams.put("sound_start", R.raw.bdspeech_recognition_start);
                    recoExternalParams.put("vad.endpoint-timeout", 1300);
                }
                bindRecoParams(ctx, recoExternalParams, keyworld, VOICE_MODE_VAD, voiceParam);
            } else {
                bindRecoParams(ctx, recoExternalParams, null, VOICE_MODE_TOUCH, voiceParam);
            }

            //for debug
            if (!TextUtils.isEmpty(DebugConfig.getInstance().getVoiceServerUrl())) {
                recoExternalParams.put("url", DebugConfig.getInstance().getVoiceServerUrl());
            }

            //log level
            AppLogger.i(TAG, "startVoiceReco-voiceParams.isVoiceDebug: " + voiceParam.isVoiceDebug());
            // Debug mode raises log_level to 6; otherwise no log_level key is sent.
            if (voiceParam.isVoiceDebug()) {
                recoExternalParams.put("log_level", 6);
            }
            // Entries are applied last, so they can replace any key set above, such as url, pid or
            // decoder. Accepted value types are String, Integer, Boolean, Float (widened to
            // double), JSONObject and JSONArray; Long, Double and other types are skipped. For
            // example, {"url": "x", "n": 5L} sets url to "x" and drops n.
            if (voiceParam.getExtraVoiceParamMap() != null && voiceParam.getExtraVoiceParamMap().size() > 0) {
                for (Iterator<Map.Entry<String, Object>> iter = voiceParam.getExtraVoiceParamMap().entrySet().iterator();
                     iter.hasNext(); ) {
                    Map.Entry<String, Object> entry = iter.next();
                    String paramKey = entry.getKey();
                    Object itemObj = entry.getValue();
                    if (TextUtils.isEmpty(paramKey) || itemObj == null) {
                        continue;
                    }
                    if (itemObj instanceof String) {
                        recoExternalParams.put(paramKey, (String) itemObj);
                    } else if (itemObj instanceof Integer) {
                        recoExternalParams.put(paramKey, ((Integer) itemObj).intValue());
                    } else if (itemObj instanceof Boolean) {
                        recoExternalParams.put(paramKey, ((Boolean) itemObj).booleanValue());
                    } else if (itemObj instanceof Float) {
                        recoExternalParams.put(paramKey, ((Float) itemObj).doubleValue());
                    } else if (itemObj instanceof JSONObject) {
                        recoExternalParams.put(paramKey, itemObj);
                    } else if (itemObj instanceof JSONArray) {
                        recoExternalParams.put(paramKey, itemObj);
                    }
                }
            }

            AppLogger.i("VoiceImpl", "startVoiceReco-参数组合完毕： " + System.currentTimeMillis());
            AppLogger.i("VoiceImpl2", "startVoiceReco-参数组合完毕： " + System.currentTimeMillis());
            if (mVoiceEventManager != null) {
                // In offline mode the same full parameter string is first sent with asr.kws.load,
                // so the load sees the slot-data, license and grammar keys built above before
                // recognition starts.
                if (voiceParam != null && voiceParam.getNetworkMode() == VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE) {
                    mVoiceEventManager.send("asr.kws.load", recoExternalParams.toString(), null, 0, 0);
                }
                AppLogger.i("VoiceImpl", "start invoke voice recognize:" + System.currentTimeMillis());
                AppLogger.i("VoiceImpl", "start invoke voice sdk：" + System.currentTimeMillis() + "intent:" + recoExternalParams.toString());

                mVoiceEventManager.send(ASR_START, recoExternalParams.toString(), null, 0, 0);
            }
            AppLogger.i("VoiceImpl", "startVoiceReco-调用api完毕： " + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音，结束本次识别
     */
    public void speakTouchFinish() {
        if (mVoiceEventManager != null) {
            try {
                // Exceptions thrown by send are caught and printed here, so the caller sees no
                // error.
                mVoiceEventManager.send(ASR_STOP, null, null, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
