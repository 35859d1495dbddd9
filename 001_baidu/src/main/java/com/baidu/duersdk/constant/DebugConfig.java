/*
 * Holds debug overrides read from a JSON object in one shared instance. setDebugConfig copies four
 * string keys into a map, and the getters read them back. A key that is missing or empty in the
 * JSON leaves any earlier value in place, so calls only add or overwrite entries.
 */
package com.baidu.duersdk.constant;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 测试配置信息
 * 
 */
public class DebugConfig {

	public DebugConfig() {
		configMap = new HashMap<String, String>();
	}

	static DebugConfig instance = null;
	private final static Object mLock = new Object();

	/**
	 * Creation happens under mLock, so concurrent first calls to getInstance receive the same
	 * instance.
	 */
	public static DebugConfig getInstance() {
		synchronized (mLock) {
			if (instance == null) {
				instance = new DebugConfig();
			}
			return instance;
		}
	}

	/**
	 * A null argument changes nothing, and optString yields "" for absent keys, which the isEmpty
	 * checks then skip.
	 */
	public void setDebugConfig(JSONObject debugJson) {
		if (debugJson != null) {
			try {
				final String DEBUG_WS_URL = "debug_ws_url";
				String debugUrl = debugJson.optString(DEBUG_WS_URL);
				if (!TextUtils.isEmpty(debugUrl)) {
					configMap.put(DEBUG_WS_URL, debugUrl);
				}
				final String VOICE_SERVER_URL = "voice_server_url";
				String voiceUrl = debugJson.optString(VOICE_SERVER_URL);
				if (!TextUtils.isEmpty(voiceUrl)) {
					configMap.put(VOICE_SERVER_URL, voiceUrl);
				}

				final String STATICS_URL = "statics_url";
				String staticsUrl = debugJson.optString(STATICS_URL);
				if (!TextUtils.isEmpty(staticsUrl)) {
					configMap.put(STATICS_URL, staticsUrl);
				}
				final String DEBUGTOKEN = "debug_token";
				String debugToken = debugJson.optString(DEBUGTOKEN);
				if (!TextUtils.isEmpty(debugToken)) {
					configMap.put(DEBUGTOKEN, debugToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HashMap<String, String> configMap = null;

	public String getDebugWsUrl() {
		return configMap.get("debug_ws_url");
	}

	public String getVoiceServerUrl() {
		return configMap.get("voice_server_url");
	}

	public String getStaticsUrl() {
		return configMap.get("statics_url");
	}

	/**
	 * Unlike the other getters, this returns "" rather than null when no token has been stored.
	 */
	public String getDebugToken() {
		return configMap.get("debug_token") == null ? ""
				: configMap.get("debug_token");
	}

}
