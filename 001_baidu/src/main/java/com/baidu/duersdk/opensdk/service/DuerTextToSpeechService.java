/*
 * Implements the platform TextToSpeechService on top of the DuerOS SDK speech engine.
 * onSynthesizeText passes rate, volume and pitch through setTTS, starts synthesis, and blocks its
 * thread on a CountDownLatch. The latch is released by the SDK listener on error or finish, or by
 * onStop and onDestroy. PCM from the SDK arrives in onSynthesizeDataArrived and is written to the
 * framework callback in chunks. synthesizeCallback and countDownLock are shared between these
 * paths; onStop clears the callback so that later SDK events are dropped. The language checks
 * accept only Chinese and US English codes.
 */
package com.baidu.duersdk.opensdk.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.tts.TTSInterface;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.utils.PreferenceUtil;
import com.baidu.duersdk.utils.StringUtil;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DuerTextToSpeechService extends TextToSpeechService {

	private static final String TAG = "DuerTextToSpeechService";
	private static final int SAMPLING_RATE_HZ = 16000;

	private CountDownLatch countDownLock;
	private SynthesisCallback synthesizeCallback;


	/**
	 * Compares against ISO3 codes, and the country is checked separately from the language. For
	 * example, ("zho", "CHN") and ("eng", "USA") give LANG_COUNTRY_AVAILABLE, ("eng", "GBR") gives
	 * LANG_AVAILABLE, and ("fra", any) gives LANG_NOT_SUPPORTED.
	 */
	@Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        if(!Locale.SIMPLIFIED_CHINESE.getISO3Language().equals(lang)
                && !Locale.US.getISO3Language().equals(lang)){
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }else if(!Locale.SIMPLIFIED_CHINESE.getISO3Country().equals(country)
                && !Locale.US.getISO3Country().equals(country)){
            return TextToSpeech.LANG_AVAILABLE;
        }else {
            return TextToSpeech.LANG_COUNTRY_AVAILABLE;
        }
	}

	@Override
    protected String[] onGetLanguage() {
		// Reports an empty array instead of a current language.
		return new String[0];
	}

	@Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        if(!Locale.SIMPLIFIED_CHINESE.getISO3Language().equals(lang)
                && !Locale.US.getISO3Language().equals(lang)){
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }else if(!Locale.SIMPLIFIED_CHINESE.getISO3Country().equals(country)
                && !Locale.US.getISO3Country().equals(country)){
            return TextToSpeech.LANG_AVAILABLE;
        }else {
            return TextToSpeech.LANG_COUNTRY_AVAILABLE;
        }
	}

	@Override
    protected void onStop() {
		AppLogger.i(TAG,"onStop");
		try {
			DuerSDKFactory.getDuerSDK().getSpeech().stop();
			// The callback is cleared before the latch is released, so SDK events that arrive
			// after stopping find null and are ignored, and the blocked synthesis call returns.
			synthesizeCallback = null;
			if (countDownLock != null) {
				countDownLock.countDown();
			}
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * tts总长度，分多次 -》 回调
	 * baidu返回 utteranceId + audioData + progress
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onSynthesizeText(final SynthesisRequest request, final SynthesisCallback callback) {

		if (DuerSDKFactory.getDuerSDK().getSpeech() != null) {
			// The same ttsListener instance is detached and attached again on each request. It is
			// the only path by which SDK events reach this service.
			DuerSDKFactory.getDuerSDK().getSpeech().removeTTSStateListener(ttsListener);
			DuerSDKFactory.getDuerSDK().getSpeech().addTTSStateListener(ttsListener);
		}

		try {
			String playText;
			// getCharSequenceText exists only from API 21; older releases use getText.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playText = request.getCharSequenceText().toString();
			} else {
				playText = request.getText();
			}

			AppLogger.i(TAG, "---------------------------------------");
			AppLogger.i(TAG,
					"onSynthesizeText: playText=" + playText + " callUid=" + request.getCallerUid() + " callback="
							+ callback + " country=" + request.getCountry() + " launge=" + request.getLanguage()
							+ " speechrate=" + request.getSpeechRate() + " pitch=" + request.getPitch() + "");

			// With empty text or no callback the method returns without calling the callback at
			// all.
			if (!TextUtils.isEmpty(playText) && null != callback) {
				try {
					Bundle bun = request.getParams();
					double locationX = bun.getDouble("longitude", 0.0);
					double locationY = bun.getDouble("latitude", 0.0);
					// Both coordinates must be nonzero, because 0.0 is also the default for a
					// missing key, so a position lying exactly on either zero line is never saved.
					if (0.0 != locationX && 0.0 != locationY) {
						String locationXStr = StringUtil.toDoubleString(locationX);
						String locationYStr = StringUtil.toDoubleString(locationY);
						PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_LONGITUDE",
								locationXStr);
						PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_LATITUDE",
								locationYStr);
					}
					String cuid = bun.getString("com.baidu.duersdk.opensdk:deviceid", "");
					if (!TextUtils.isEmpty(cuid)) {
						PreferenceUtil.saveStringEncrypt(getApplicationContext(), "com.baidu.duersdk.opensdk.KEY_CUID", cuid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Longer input is cut to its first 1024 characters; a 1500-character text is
				// spoken only up to character 1024.
				if (playText.length() > 1024) {
					playText = playText.substring(0, 1024);
				}

				synthesizeCallback = callback;

				AppLogger.i(TAG, "onSynthesizeText-start");
				Intent intent = new Intent();

				try {
					int speed = request.getSpeechRate();
					intent.putExtra("tts_speed", speed);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String volumeStr = request.getParams().getString("com.baidu.duersdk.opensdk:volume",
							"15");
					int volume = Integer.parseInt(volumeStr);
					intent.putExtra("tts_volumn", volume);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					int pitch = request.getPitch();
					intent.putExtra("tts_pitch", pitch);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DuerSDKFactory.getDuerSDK().getSpeech().setTTS(intent);
				// 一次只能合成一次，等合成结束再返回
				countDownLock = new CountDownLatch(1);
				DuerSDKFactory.getDuerSDK().getSpeech().synthesize(playText);
				try {
					// Blocks the framework's synthesis thread with no timeout until a listener
					// event, onStop or onDestroy counts down the latch.
					countDownLock.await();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				AppLogger.i(TAG,"onSynthesizeText-end");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调播放事件
	 */
	final TTSInterface.ITTSListener ttsListener = new TTSInterface.ITTSListener() {

		@Override
		public void onStateChanged(int playStatus) {

			Log.e(TAG, "onStateChanged " + playStatus);
			try {
				// A local copy keeps a concurrent onStop from nulling the field between the check
				// and its use.
				SynthesisCallback mSynthesizeCallback = synthesizeCallback;
				if (null == mSynthesizeCallback) {
					return;
				}
				switch (playStatus) {
				case TTSInterface.STATE_STARTPLAYING: // 开始播放
					AppLogger.i(TAG, "playStatus:STATE_STARTPLAYING " + (mSynthesizeCallback == null));
					break;
				case TTSInterface.STAT_ERROR: // 播放出错
					AppLogger.i(TAG, "playStatus:STAT_SPEAKERROR " + (mSynthesizeCallback == null));
					// Error, speak-finish and synthesize-finish each notify the callback and
					// release the latch, so any one of them ends the wait in onSynthesizeText.
					mSynthesizeCallback.error();
					if (countDownLock != null) {
						countDownLock.countDown();
					}

					break;
				case TTSInterface.STATE_SPEAKFINISH: // 播放结束
					AppLogger.i(TAG, "playStatus:STATE_SPEAKFINISH " + (mSynthesizeCallback == null));
					AppLogger.i(TAG, "playStatus:合成结束 " + (mSynthesizeCallback == null));
					mSynthesizeCallback.done();
					if (countDownLock != null) {
						countDownLock.countDown();
					}
					break;
				case TTSInterface.STAT_SYNTHESIZEFINISH: // 合成结束
					AppLogger.i(TAG, "playStatus:合成结束 " + (mSynthesizeCallback == null));
					mSynthesizeCallback.done();
					if (countDownLock != null) {
						countDownLock.countDown();
					}
					break;
				case TTSInterface.STAT_SYNTHESIZESTART: // 合成开始
					AppLogger.i(TAG, "playStatus:合成开始 " + (mSynthesizeCallback == null));
					// Declares 16 kHz, 16-bit, mono PCM, the format in which the audio bytes
					// written later are read.
					mSynthesizeCallback.start(SAMPLING_RATE_HZ, AudioFormat.ENCODING_PCM_16BIT, 1);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
			AppLogger.i(TAG, "onSynthesizeDataArrived  utteranceId=" + utteranceId + " audioData="
					+ (audioData != null ? audioData.length : 0));

			SynthesisCallback mSynthesizeCallback = synthesizeCallback;
			if (null != mSynthesizeCallback) {
				// Null or empty chunks are skipped without touching the callback.
				if (null == audioData || audioData.length <= 0) {
					return;
				}
				if (null == mSynthesizeCallback) {
					return;
				}
				AppLogger.i(TAG, "onSynthesizeDataArrived-callbackMaxBufferSize=" + mSynthesizeCallback.getMaxBufferSize());
				int maxBufferSize = mSynthesizeCallback.getMaxBufferSize();
                int offset = 0;
				while (offset < audioData.length) {
					// Each write is capped at the callback's maximum buffer size. For example,
					// 10000 bytes with a 4096-byte maximum are written as 4096, 4096 and 1808.
					int bytesToWrite = Math.min(maxBufferSize, audioData.length - offset);
					mSynthesizeCallback.audioAvailable(audioData, offset, bytesToWrite);
					offset += bytesToWrite;
				}
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
        AppLogger.i(TAG,"DuerTextToSpeechService-onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		AppLogger.i(TAG,"onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		AppLogger.i(TAG,"onDestroy");
		// Besides detaching the listener and stopping the engine, releases any thread still
		// blocked in onSynthesizeText and drops the latch.
		super.onDestroy();
		try {
			if (ttsListener != null) {
				DuerSDKFactory.getDuerSDK().getSpeech().removeTTSStateListener(ttsListener);
			}
			DuerSDKFactory.getDuerSDK().getSpeech().stop();
			synthesizeCallback = null;
			if (countDownLock != null) {
				countDownLock.countDown();
				countDownLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
