/*
 * Exposes Duer voice and text recognition through Android's RecognitionService. onStartListening
 * reads the caller's intent extras, stores location, device id and app name in encrypted
 * preferences, and fills extraParam and currentNetMode. It then starts text mode or voice mode,
 * each in an online or offline form. Engine events reach listener, which turns each VoiceState
 * into a framework callback; queries that need a server answer go out through sendMessage, and
 * replies come back through receiveMesListener, which onCreate registers. Every result bundle
 * carries a JSON string under "results_recognition" with recognizeType, recognizeErrorCode and
 * recognizeResult, while logInfo gathers the timings used for statistics uploads.
 */
package com.baidu.duersdk.opensdk.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.message.IReceiveMessageListener;
import com.baidu.duersdk.message.ISendMessageFinishListener;
import com.baidu.duersdk.message.SendMessageData;
import com.baidu.duersdk.opensdk.corespeechprocess.CoreSpeechHandSlotDataManager;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.opensdk.service.statistics.LogInfo;
import com.baidu.duersdk.statistics.StatisticsUtil;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.DebugUtil;
import com.baidu.duersdk.utils.NetWorkUtil;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.StringUtil;
import com.baidu.duersdk.voice.VoiceInterface;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuerCoreSpeechRecognitionService extends RecognitionService {

	private static final String TAG = "DuerCoreSpeechRecognitionService";
	/**
	 * Tag used only for the millisecond timestamp logs that trace one request through the service.
	 */
	private static final String TAG_TIME = "VoiceImpl2";
	
	/**
	 * Values written as recognizeType in the result JSON; clients see these string values, not the
	 * constant names.
	 */
	private static final String VOICE_RECOGNIZE_PARTIAL = "VOICE_RECOGNIZE_PARTIAL";
	private static final String VOICE_RECOGNIZE_FINISH = "VOICE_RECOGNIZE_FINISH";
	private static final String VOICE_RECOGNIZE_FINISH_NETERR = "VOICE_RECOGNIZE_FINISH_NETERR";
	private static final String VOICE_RECOGNIZE_ERROR = "VOICE_RECOGNIZEING_ERROR";
	
	/**
	 * Key of the intent extra that selects text recognition; any other value, or text mode with
	 * empty "recognizetext", runs voice recognition.
	 */
	private static final String RECOGNIZE_MODE = "recognizemode";
	private static final String RECOGNIZE_TEXT = "text";
	private static final String RECOGNIZE_VOICE = "voice";
	
	private static final String RECOGNIZE_NETMODE = "networkmode";
	/**
	 * Values of the "networkmode" intent extra; a missing or empty extra is treated as online.
	 */
	private static final String RECOGNIZE_NETMODE_ONLINE = "networkmode_online";
	private static final String RECOGNIZE_NETMODE_OFFLINE = "networkmode_offline";
	
	/**
	 * Set by onStartListening and read later by listener, so a FINISH event is handled in the mode
	 * of the request that started it. A value that matches neither constant makes both start
	 * methods do nothing.
	 */
	private String currentNetMode = RECOGNIZE_NETMODE_ONLINE;
	
	Handler mainHandler = null;
    /**
     * Creates the main-looper Handler lazily under mLock so concurrent first calls share one
     * instance; onCancel and onStopListening post their engine calls through it.
     */
    private Handler getMainHandler() {
        synchronized (mLock) {
            if (mainHandler == null) {
                mainHandler = new Handler(getMainLooper());
            }
            return mainHandler;
        }
    }
	
	private final Object mLock = new Object();
	
	private static String recognizeMode = "";
	
	/**
	 * Callback of the current request: set in onStartListening and cleared in onCancel. The
	 * listeners check it for null before every use, so events arriving after a cancel are dropped.
	 */
	private RecognitionService.Callback callbak;
	
	
	/**
	 * Holds the speech and message timestamps and ids of the current request; reSetInfo clears it
	 * before each voice or online text request.
	 */
	private final LogInfo logInfo = new LogInfo();
	/**
	 * 移动端收到消息回调
	 */
	final IReceiveMessageListener receiveMesListener = new IReceiveMessageListener() {
		// Receives the server's reply to a message sent by sendMessage. It records the receive
		// time and takes the log id from the first non-null message. It wraps the raw source
		// string in a one-element JSONArray and delivers it as a FINISH result, then uploads a
		// speech log.
		@Override
		public void messageReceive(final List<DuerMessage> messageList, final String mesgSourceStr) {
			try {
				
				AppLogger.i(TAG, "messageReceive:" + mesgSourceStr);
				AppLogger.i(TAG_TIME, "messageReceive:" + System.currentTimeMillis());
				logInfo.setMesgReceiveTime(System.currentTimeMillis());
				try {
					// The loop stops at the first non-null message, so later messages never
					// replace its log id; a null list throws and is caught here.
					for (DuerMessage duerMessage : messageList) {
						if (duerMessage != null) {
							logInfo.setMesgLogId(duerMessage.getLogid());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				JSONArray duerLinkResultArray = new JSONArray();
				// When the source string is not valid JSON the array stays empty and
				// recognizeResult becomes "[]".
				try {
					JSONObject jsonObj = new JSONObject(mesgSourceStr);
					duerLinkResultArray.put(jsonObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// After a cancel no result is delivered, but the statistics upload below still
				// runs.
				if (callbak != null) {
					JSONObject resultJson = new JSONObject();
					resultJson.put("recognizeType", VOICE_RECOGNIZE_FINISH);
					resultJson.put("recognizeErrorCode", 0);
					resultJson.put("recognizeResult", duerLinkResultArray.toString());
					
					Bundle bundle = new Bundle();
					bundle.putString("results_recognition", resultJson.toString());
					
	                try {
	                	// Each delivery in this class first rewrites the app name preference to
	                	// the same fixed default, replacing any value onStartListening stored from
	                	// the "appname" extra.
	                	PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
						callbak.results(bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				try {
					// The log is uploaded only when a log id was found.
					if (!TextUtils.isEmpty(logInfo.getMesgLogId())) {
						JSONObject speechLog = new JSONObject();
						speechLog.put("mesglogid", logInfo.getMesgLogId());
						speechLog.put("speechid", logInfo.getSpeechId());
						// mesgtime is receive minus send time: a message sent at 1000 ms and
						// answered at 1350 ms gives 350. speechtime uses the REC_END and FINISH
						// stamps from listener.
						speechLog.put("speechtime", logInfo.getSpeechEndTime()-logInfo.getSpeechStartTime());
						speechLog.put("mesgtime", logInfo.getMesgReceiveTime()-logInfo.getMesgSendTime());
						speechLog.put("recog_type", "3");
						speechLog.put("network_type", NetWorkUtil.netState(getApplicationContext()));
						StatisticsUtil.getInstance(getApplicationContext()).uploadLog(speechLog);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Starts audio recognition. Online, it builds a placeholder message with an empty query and
	 * query type "0" and passes that message's raw data to the voice engine. Offline, it adds the
	 * license, grammar and slot-data files to the caller's intent and hands that intent to the
	 * engine. Both report events to listener.
	 */
	private void startVoiceRecognizeMode(String netWorkMode, Intent recognizerIntent) {
		if (RECOGNIZE_NETMODE_ONLINE.equals(netWorkMode)) {//在线
			AppLogger.i(TAG_TIME, "startVoiceRecognizeMode-1:" + System.currentTimeMillis());
			VoiceInterface.VoiceParam voiceParam = new VoiceInterface.VoiceParam();
			voiceParam.setVoiceMode(VoiceInterface.VoiceMode.AUTO_REC);
			voiceParam.setKeyworld("");
			voiceParam.setNetworkMode(VoiceInterface.NETWORKMODE.NETWORKMODE_ONLINE);
			
			SendMessageData mSendMessageData = new SendMessageData();
			mSendMessageData.setQuery("");
			mSendMessageData.setQueryType("0");
			mSendMessageData.setSpeechId("");
			// These are null unless onStartListening found both extension extras non-empty.
			String request_from = extraParam.get("request_from");
			String client_query_intent = extraParam.get("client_query_intent");
			mSendMessageData.setRequest_from(request_from);
			mSendMessageData.setClient_query_intent(client_query_intent);
			mSendMessageData.setAppid(DuerSDKImpl.getSdkConfig().getAppId());
			mSendMessageData.setAppkey(DuerSDKImpl.getSdkConfig().getAppKey());
			DuerMessage mesObject = DuerSDKImpl.getMessage().createMessage(mSendMessageData);
			
			// The raw data of the prebuilt message travels with the audio request as extra
			// parameters.
			voiceParam.setExtraParam(mesObject.getBubble_raw_data());
			voiceParam.setVoiceSdkServerUrl("http://voice-server.example/v2");
			
			AppLogger.i(TAG_TIME, "startVoiceRecognizeMode-2:" + System.currentTimeMillis());
			
			
			// The map is attached before it is filled; the puts below go into the same object the
			// VoiceParam holds.
			HashMap<String, Object> extraVoiceParamMap = new HashMap<String, Object>();
			voiceParam.setExtraVoiceParamMap(extraVoiceParamMap);
			
			try {
				// "outfile" and "accept-audio-data" are forwarded together, and only when outfile
				// is non-empty; the flag defaults to false.
				String saveVoiceFileName = recognizerIntent.getStringExtra("outfile");
				boolean isAcceptAudioData = recognizerIntent.getBooleanExtra("accept-audio-data", false);
				if (!TextUtils.isEmpty(saveVoiceFileName)) {
					extraVoiceParamMap.put("outfile", saveVoiceFileName);
					extraVoiceParamMap.put("accept-audio-data", isAcceptAudioData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String saveVoiceFilePath = recognizerIntent.getStringExtra("infile");
				if (!TextUtils.isEmpty(saveVoiceFilePath)) {
					extraVoiceParamMap.put("infile", saveVoiceFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Clears timings left over from the previous request before recognition starts.
			logInfo.reSetInfo();
			
			DuerSDKFactory.getDuerSDK().getVoiceRecognize().startRecognition(getApplicationContext(), voiceParam, listener);
		} else if (RECOGNIZE_NETMODE_OFFLINE.equals(netWorkMode)) {//离线
			VoiceInterface.VoiceParam voiceParam = new VoiceInterface.VoiceParam();
			voiceParam.setVoiceMode(VoiceInterface.VoiceMode.AUTO_REC);
			voiceParam.setKeyworld("");
			voiceParam.setNetworkMode(VoiceInterface.NETWORKMODE.NETWORKMODE_OFFLINE);
			// Debug output is always turned on for offline recognition.
			voiceParam.setVoiceDebug(true);
			
			// Both resource paths point into the app's native library directory and are written
			// into the caller's intent, which is passed whole to the engine below.
			String licPath=String.format("%s/%s", getApplicationInfo().nativeLibraryDir, "liblicense_baidu_duersdk_apk.data.so");
			recognizerIntent.putExtra("license-file-path", licPath);
			
			String grammarPath=String.format("%s/%s", getApplicationInfo().nativeLibraryDir, "libbaidu_speech_grammar.dat.so");
			recognizerIntent.putExtra("grammar", grammarPath);
			
			try {
				// Parses the caller's "slotdata" JSON, or starts from an empty object, and
				// overwrites five keys with lists from OfflineResourceManager. The merged result
				// goes under the hyphenated "slot-data" key. If slotdata is not valid JSON, the
				// exception skips the merge and no "slot-data" extra is added.
				String slotData = recognizerIntent.getStringExtra("slotdata");
				JSONObject slotDataJson = null;
				if (!TextUtils.isEmpty(slotData)) {
					slotDataJson = new JSONObject(slotData);
				} else {
					slotDataJson = new JSONObject();
				}
				
				slotDataJson.put("contactname", OfflineResourceManager.getInstance(getApplicationContext()).getContactNameJsonArray());
				slotDataJson.put("songname", OfflineResourceManager.getInstance(getApplicationContext()).getSongNameJsonArray());
				slotDataJson.put("singername", OfflineResourceManager.getInstance(getApplicationContext()).getSingerNameJsonArray());
				slotDataJson.put("playlist", OfflineResourceManager.getInstance(getApplicationContext()).getPlayListJsonArray());
				slotDataJson.put("appname", OfflineResourceManager.getInstance(getApplicationContext()).getAppListJsonArray());
				recognizerIntent.putExtra("slot-data", slotDataJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			voiceParam.setOfflineIntent(recognizerIntent);
			
			logInfo.reSetInfo();
			DuerSDKFactory.getDuerSDK().getVoiceRecognize().startRecognition(getApplicationContext(), voiceParam, listener);
		}
	}

	/**
	 * Handles a query given as text, so no audio is recorded. Online, it echoes the text as a
	 * PARTIAL result and sends it to the server with query type "1"; the answer later arrives at
	 * receiveMesListener, or as NETERR from sendMessage. Offline, it runs the local engine at once
	 * and delivers FINISH here. callbak is used without a null check because onStartListening set
	 * it just before.
	 */
	private void startTextRecognizeMode(String textRecognize, String netWorkMode) {
		if (RECOGNIZE_NETMODE_ONLINE.equals(netWorkMode)) {//在线文本
			logInfo.reSetInfo();
			
			try {
				// endOfSpeech is sent first because no recording phase exists to produce it.
				callbak.endOfSpeech();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
			try {
				JSONObject resultJson = new JSONObject();
				resultJson.put("recognizeType", VOICE_RECOGNIZE_PARTIAL);
				resultJson.put("recognizeErrorCode", 0);
				resultJson.put("recognizeResult", textRecognize);
				
				Bundle partialResultBundle = new Bundle();
				partialResultBundle.putString("results_recognition", resultJson.toString());
				callbak.partialResults(partialResultBundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String appid = DuerSDKImpl.getSdkConfig().getAppId();
			String appkey = DuerSDKImpl.getSdkConfig().getAppKey();
			
			// A text query has no speech id, so an empty string is sent.
			sendMessage(textRecognize, "", "1", appid, appkey);
		} else if (RECOGNIZE_NETMODE_OFFLINE.equals(netWorkMode)) {//离线文本
			try {
				callbak.endOfSpeech();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
			JSONObject resultJson = new JSONObject();
			try {
				resultJson.put("recognizeType", VOICE_RECOGNIZE_FINISH);
				resultJson.put("recognizeErrorCode", 0);
				try {
					long handQueryStartTime = System.currentTimeMillis();
					// If the offline engine throws, recognizeResult is left out of the JSON, yet
					// FINISH with error code 0 is still delivered below.
					String offlineContent = OfflineRecognizeEngine.getInstance(getApplicationContext()).handleQuery(textRecognize, extraParam, getApplicationContext());
					long handQueryEndTime = System.currentTimeMillis();
					
					AppLogger.i(TAG_TIME, "离线引擎开始：" + handQueryStartTime);
					AppLogger.i(TAG_TIME, "离线引擎结束：" + handQueryEndTime);
					AppLogger.i(TAG_TIME, "离线引擎耗时：" + (handQueryEndTime-handQueryStartTime));
					resultJson.put("recognizeResult", offlineContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            Bundle bundle = new Bundle();
            bundle.putString("results_recognition", resultJson.toString());
            
            try {
            	PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
            	callbak.results(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts onStartListening calls in this process; onStartCommand only honours the kill action
	 * once this is nonzero.
	 */
	private int recognitionCount = 0;
	@Override
    protected void onStartListening(final Intent recognizerIntent, Callback callbak) {
		try {
			recognitionCount++;
			AppLogger.i(TAG_TIME, "onStartListening:" + System.currentTimeMillis());
	        AppLogger.i(TAG, "onStartListening");
	        
	        if (AppLogger.DEBUG) {
	        	AppLogger.i(TAG, "onStartListening-param:" + StringUtil.dumpIntent(recognizerIntent));
				
			}
	        
	        try {
				// A missing extra reads as 0, so coordinates are saved only when both are nonzero;
				// longitude 116.4 with latitude 0 saves neither.
				double longtitude = recognizerIntent.getDoubleExtra("longitude", 0);
				double latitude = recognizerIntent.getDoubleExtra("latitude", 0);
				
				if (longtitude != 0 && latitude != 0) {
					
					String longtitudeStr = StringUtil.toDoubleString(longtitude);
					String latitudeStr = StringUtil.toDoubleString(latitude);
					
					PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_LONGITUDE", longtitudeStr);
					PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_LATITUDE", latitudeStr);
				}
				
				// The device id is saved whenever the extra exists, even when it is empty.
				String deviceid = recognizerIntent.getStringExtra("deviceid");
				if (deviceid != null) {
					PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_CUID", deviceid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        // Stored before dispatch because the start methods and all later listener callbacks
	        // report through this field.
	        this.callbak = callbak;
	        
	        //抽取额外数据
	        extraParam.clear();
	        // extraParam was just cleared. Both extension fields are stored only when both are
	        // non-empty, otherwise the map stays empty for this request.
	        try {
	        	String request_from = recognizerIntent.getStringExtra("request_from");//扩展字段
	        	String client_query_intent = recognizerIntent.getStringExtra("client_query_intent");//扩展字段
	        	if (!TextUtils.isEmpty(request_from) && !TextUtils.isEmpty(client_query_intent)) {
	        		extraParam.put("request_from", request_from);
	        		extraParam.put("client_query_intent", client_query_intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        try {
				 // Only the one literal app name is kept as given; any other or missing value
				 // stores the default instead.
				 String appName = recognizerIntent.getStringExtra("appname");
				 if ("xiaomi_browser".equals(appName)) {
					 PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", appName);
				} else {
					PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        String netWorkMode = "";
	        try {
				
				// An unrecognised non-empty mode is stored as it is, and then neither start branch
				// runs.
				netWorkMode = recognizerIntent.getStringExtra("networkmode");
				
				if (TextUtils.isEmpty(netWorkMode)) {
					netWorkMode = RECOGNIZE_NETMODE_ONLINE;
				}
				
				currentNetMode = netWorkMode;
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        recognizeMode = recognizerIntent.getStringExtra(RECOGNIZE_MODE);
	        String recognizeText = recognizerIntent.getStringExtra("recognizetext");
	        // Text mode needs both the "text" mode value and non-empty "recognizetext"; text mode
	        // with empty text falls back to voice.
	        if (RECOGNIZE_TEXT.equals(recognizeMode) && !TextUtils.isEmpty(recognizeText)) {//文本识别
	        	startTextRecognizeMode(recognizeText, netWorkMode);
	        } else {//语音识别
	        	startVoiceRecognizeMode(netWorkMode, recognizerIntent);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 识别回调
	 */
	final VoiceInterface.IVoiceEventListener listener = new VoiceInterface.IVoiceEventListener() {
		// Maps each engine VoiceState onto the framework callback. FINISH decides, by
		// currentNetMode, whether to deliver a server result directly, forward the spoken text
		// through sendMessage, run the offline engine, or report an error.
		@Override
		public void onVoiceEvent(VoiceInterface.VoiceResult voiceResult) {
			// Null results and events after onCancel are ignored entirely, including FINISH
			// statistics.
			if (voiceResult != null && callbak != null) {
				
				AppLogger.v(TAG, "onVoiceEvent:" + voiceResult.getStatus());
				if (voiceResult.getStatus() == VoiceInterface.VoiceState.FINISH) {
					String speakText = voiceResult.getSpeakText();
					String speechId = voiceResult.getSpeechId();
					
					// Becomes true once a result is delivered or a query is sent; if it is still
					// false at the end, an error result is reported instead.
					boolean isSendMessage = false;
					
					// Online, a server result already inside voiceResult is delivered as is.
					// Otherwise non-empty spoken text is sent as a message. With neither, control
					// falls to the error result below.
					if (RECOGNIZE_NETMODE_ONLINE.equals(currentNetMode)) {
						if (!TextUtils.isEmpty(voiceResult.getDuerResult())) {
							JSONObject resultJson = new JSONObject();
							
							try {
								resultJson.put("recognizeType", VOICE_RECOGNIZE_FINISH);
								resultJson.put("recognizeErrorCode", 0);
								
								try {
									
									long handQueryStartTime = System.currentTimeMillis();
									AppLogger.i(TAG_TIME, "在线引擎返回：" + handQueryStartTime);
									
									
									JSONArray duerLinkResultArray = new JSONArray();
									
									// The result is parsed as one JSON object whose logid feeds
									// the statistics log; on a parse failure recognizeResult
									// becomes "[]".
									JSONObject mesObject = new JSONObject(voiceResult.getDuerResult());
									if (mesObject != null) {
										if (mesObject.optString("logid") != null) {
											logInfo.setMesgLogId(mesObject.optString("logid"));
										}
									}
									duerLinkResultArray.put(mesObject);
									
									resultJson.put("recognizeResult", duerLinkResultArray.toString());
								} catch (Exception e) {
									e.printStackTrace();
									resultJson.put("recognizeResult", new JSONArray().toString());
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							Bundle bundle = new Bundle();
							bundle.putString("results_recognition", resultJson.toString());

							try {
								PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
								callbak.results(bundle);
							} catch (Exception e) {
								e.printStackTrace();
							}
							isSendMessage = true;
							
							//发送客户端日志统计
							try {
								// Here mesgtime comes from the engine's own message time, not from
								// send and receive stamps.
								logInfo.setSpeechEndTime(System.currentTimeMillis());
								logInfo.setSpeechId(speechId);
								
								if (!TextUtils.isEmpty(logInfo.getMesgLogId())) {
									JSONObject speechLog = new JSONObject();
									speechLog.put("mesglogid", logInfo.getMesgLogId());
									speechLog.put("speechid", logInfo.getSpeechId());
									speechLog.put("speechtime", logInfo.getSpeechEndTime()-logInfo.getSpeechStartTime());
									speechLog.put("mesgtime", voiceResult.getDuerMsgTime());
									speechLog.put("recog_type", "3");
									speechLog.put("network_type", NetWorkUtil.netState(getApplicationContext()));
									StatisticsUtil.getInstance(getApplicationContext()).uploadLog(speechLog);
								}
							} catch (Exception e) {
							}
							
						} else if (!TextUtils.isEmpty(speakText)) {
							// The spoken text goes to the server with query type "0" and its
							// speech id, null becoming an empty string; the answer returns through
							// receiveMesListener.
							try {
								//发送客户端日志统计
									logInfo.setSpeechEndTime(System.currentTimeMillis());
									logInfo.setSpeechId(speechId);
								
									String appid = DuerSDKImpl.getSdkConfig().getAppId();
									String appkey = DuerSDKImpl.getSdkConfig().getAppKey();
									
									sendMessage(speakText, speechId == null ? "" : speechId, "0", appid, appkey);
									isSendMessage = true;
								
								try {
									//error_type： 1：识别错误，2：网络错误
									JSONObject errorJson = new JSONObject();
									// A network-type error record is uploaded every time this
									// fallback path is taken.
									errorJson.put("errortype", "2");
									errorJson.put("errorcode", "1");
									errorJson.put("errordesc", "");
									errorJson.put("network_type", NetWorkUtil.netState(getApplicationContext()));
									
									StatisticsUtil.getInstance(DuerSDKImpl.getInstance().getmContext()).uploadLog106(errorJson);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (RECOGNIZE_NETMODE_OFFLINE.equals(currentNetMode)) {//离线引擎
						// Offline FINISH runs the local engine on the spoken text and always
						// delivers FINISH, even when the engine throws and recognizeResult is
						// missing.
						JSONObject resultJson = new JSONObject();
						
						try {
							resultJson.put("recognizeType", VOICE_RECOGNIZE_FINISH);
							resultJson.put("recognizeErrorCode", 0);
							try {
								
								long handQueryStartTime = System.currentTimeMillis();
								String offlineContent = OfflineRecognizeEngine.getInstance(getApplicationContext()).handleQuery(speakText, extraParam, getApplicationContext());
								long handQueryEndTime = System.currentTimeMillis();
								AppLogger.i(TAG_TIME, "离线引擎开始：" + handQueryStartTime);
								AppLogger.i(TAG_TIME, "离线引擎结束：" + handQueryEndTime);
								AppLogger.i(TAG_TIME, "离线引擎耗时：" + (handQueryEndTime-handQueryStartTime));
								resultJson.put("recognizeResult", offlineContent);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Bundle bundle = new Bundle();
						bundle.putString("results_recognition", resultJson.toString());

						try {
							PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
							callbak.results(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						isSendMessage = true;
					}
					
					// For example, an online FINISH with an empty server result and empty spoken
					// text ends here, giving the error type, the engine's error code and "[]".
					if (!isSendMessage) {
						//返回识别错误中间态
						try {
							JSONObject resultJson = new JSONObject();
							resultJson.put("recognizeType", VOICE_RECOGNIZE_ERROR);
							resultJson.put("recognizeErrorCode", voiceResult.getErrorCode());
							resultJson.put("recognizeResult", new JSONArray().toString());

							Bundle bundle = new Bundle();
							bundle.putString("results_recognition", resultJson.toString());
							
							PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
							callbak.results(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.READY) { // 语音识别已经就绪，可以开始说话
					if (callbak != null) {
						try {
							Bundle bundle = new Bundle();
							callbak.readyForSpeech(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.BEGIN) { // 识别通知,已经开始识别
					if (callbak != null) {
						try {
							callbak.beginningOfSpeech();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.VOLUME) { // 识别通知,录音音量
					if (callbak != null) {
						try {
							// The engine's volume value is passed on unchanged as the RMS level.
							callbak.rmsChanged(voiceResult.getVolume()); // 返回录入音量
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.PARTIAL) { // 实时返回本地识别中间态
					// Live text from the engine is wrapped as a PARTIAL result, in the same JSON
					// shape as final results.
					if (callbak != null) {
						try {
							JSONObject resultJson = new JSONObject();
							resultJson.put("recognizeType", VOICE_RECOGNIZE_PARTIAL);
							resultJson.put("recognizeErrorCode", 0);
							resultJson.put("recognizeResult", voiceResult.getSpeakText());

							Bundle partialResultBundle = new Bundle();
							partialResultBundle.putString("results_recognition", resultJson.toString());
							callbak.partialResults(partialResultBundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.REC_END) { // 自动识别的时候，当录音结束的时候回调这个状态
					if (callbak != null) {
						try {
							// The speech start stamp is taken when recording ends, so speechtime
							// measures recognition after recording: REC_END at 5000 ms and FINISH
							// at 5800 ms give 800.
							callbak.endOfSpeech();
							
							logInfo.setSpeechStartTime(System.currentTimeMillis());
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.EXIT) { // 退出
					if (callbak != null) {
						
					}
				} else if (voiceResult.getStatus() == VoiceInterface.VoiceState.ERROR) { // 识别通知,ERROR
					if (callbak != null) {
						try {//返回识别错误中间态
							JSONObject resultJson = new JSONObject();
							resultJson.put("recognizeType", VOICE_RECOGNIZE_ERROR);
							resultJson.put("recognizeErrorCode", voiceResult.getErrorCode());
							resultJson.put("recognizeResult", new JSONArray().toString());

							Bundle bundle = new Bundle();
							bundle.putString("results_recognition", resultJson.toString());
							
							bundle.putInt("recognizeErrorCode", voiceResult.getErrorCode());
							bundle.putInt("recognizeSubErrorCode", voiceResult.getSubErrorCode());
							bundle.putString("recognizeVoiceSn", TextUtils.isEmpty(voiceResult.getSpeechId()) ? "" : voiceResult.getSpeechId());
							bundle.putString("recognizeType", VOICE_RECOGNIZE_ERROR);
							
							//统计
							try {
								//error_type： 1：识别错误，2：网络错误
								JSONObject errorJson = new JSONObject();
								errorJson.put("errortype", "1");
								errorJson.put("errorcode", voiceResult.getErrorCode() + "");
								errorJson.put("errordesc", resultJson.toString());
								errorJson.put("network_type", NetWorkUtil.netState(getApplicationContext()));
								
								if (!RECOGNIZE_NETMODE_OFFLINE.equals(currentNetMode)) {
									StatisticsUtil.getInstance(DuerSDKImpl.getInstance().getmContext()).uploadLog106(errorJson);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							

							PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
							callbak.results(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
			}
		}
	};

	/**
	 * Clears callbak at once so events arriving during cancellation are dropped, then posts to the
	 * main thread to cancel both the recognition and any pending message send. The callback
	 * argument is not used.
	 */
	protected void onCancel(Callback callback) {
	    AppLogger.i(TAG, "onCancel");
	    
	    this.callbak = null;
	    
	    getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					AppLogger.i(TAG, "onCancel-DuerSDKFactory");
					
					DuerSDKFactory.getDuerSDK().getVoiceRecognize().cancelRecognition(getApplicationContext());
					DuerSDKFactory.getDuerSDK().getMessageEngine().cancelMessageSend();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Keeps callbak so the final result can still be delivered, and posts recognitionFinish to the
	 * main thread.
	 */
	protected void onStopListening(Callback callback) {
	    AppLogger.i(TAG, "onStopListening");
	    
	    getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					DuerSDKFactory.getDuerSDK().getVoiceRecognize().recognitionFinish(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Extension fields of the current request, cleared and refilled in onStartListening and read
	 * by both start paths, the offline engine and sendMessage.
	 */
	private final HashMap<String, String> extraParam = new HashMap<String, String>();
	
	 /**
	  * Registers receiveMesListener once per service instance; online text answers and forwarded
	  * voice queries depend on it.
	  */
	 @Override
	 public void onCreate() {
		 super.onCreate();
		 
		 AppLogger.i(TAG, "onCreate");
		 
		 //初始化event
		 DuerSDKFactory.getDuerSDK().getMessageEngine().setReceiveMessageListener(receiveMesListener);
	 }
	 
	 /**
	  * Receives the start intent in onStartCommand when the service runs in the specific process
	  * named there.
	  */
	 private final CoreSpeechHandSlotDataManager handSlotDataManager = new CoreSpeechHandSlotDataManager();
	 
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 AppLogger.i(TAG, "onStartCommand");
		 
		 String curProcessName = DebugUtil.getCurProcessName(getApplicationContext());
		 if ("com.baidu.duersdk.opensdk:corespeech".equals(curProcessName)) {
			 handSlotDataManager.initVoiceData(intent,getApplicationContext());
		 }
		 
		 //判断是否自杀
		 if (intent != null) {
			 try {
				String action = intent.getAction();
				Log.i(TAG, "kill process:" + action);
				if (recognitionCount != 0 && "com.baidu.duersdk.intent.action.ACTION_KILLCOREPROCESS".equals(action)) {
					Log.i(TAG, "start kill process");
					int id = android.os.Process.myPid();
					android.os.Process.killProcess(id);
					Log.i(TAG, "end kill process");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
		 return super.onStartCommand(intent, flags, startId);
	 }
	
	/**
	 * 发送消息
	 */
	public void sendMessage(final String sendText, final String speechId, String queryType, String appid, String appkey) {
		AppLogger.i(TAG, "sendMessage:" + sendText);
		AppLogger.i(TAG_TIME, "sendMessage:" + sendText);
		AppLogger.i(TAG_TIME, "sendMessage:" + System.currentTimeMillis());
		
		try {
			if (!TextUtils.isEmpty(sendText)) {
				SendMessageData mSendMessageData = new SendMessageData();
				mSendMessageData.setQuery(sendText);
				mSendMessageData.setQueryType(queryType);
				mSendMessageData.setSpeechId(speechId);
				String request_from = extraParam.get("request_from");
				String client_query_intent = extraParam.get("client_query_intent");
				mSendMessageData.setRequest_from(request_from);
				mSendMessageData.setClient_query_intent(client_query_intent);
				if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) {
					mSendMessageData.setAppid(appid);
					mSendMessageData.setAppkey(appkey);
				}
				DuerMessage mesObject = DuerSDKImpl.getMessage().createMessage(mSendMessageData);
				logInfo.setMesgSendTime(System.currentTimeMillis());
				
				DuerSDKFactory.getDuerSDK().getMessageEngine().sendMessage(mesObject, new ISendMessageFinishListener() {
		    		@Override
		    		public void messageSendStatus(ISendMessageFinishListener.MSG_SENDSTATUS status, DuerMessage resultMessage, JSONObject json) {
		    			AppLogger.i(TAG, "duerMessage:" + sendText + "messageSendStatus:" + status + " errorJson:" + json);
		    			
		    			try {
		    				
		    				if (status == ISendMessageFinishListener.MSG_SENDSTATUS.MSG_SENDFAILURE) {
		    					if (callbak != null) {
		    						JSONObject resultJson = new JSONObject();
		    						resultJson.put("recognizeType", VOICE_RECOGNIZE_FINISH_NETERR);
		    						resultJson.put("recognizeResult", new JSONArray().toString());
		    						
		    						Bundle bundle = new Bundle();
		    						bundle.putString("results_recognition", resultJson.toString());
		    		                
		    						try {
		    							PreferenceUtil.saveStringEncrypt(DuerSDKImpl.getInstance().getmContext(), "com.baidu.duersdk.opensdk.KEY_APPNAME", "xiaomi_assistant");
		    							callbak.results(bundle);
									} catch (Exception e) {
										e.printStackTrace();
									}
		    					}
		    				}
		    				
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			
		    		}
		    	});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
