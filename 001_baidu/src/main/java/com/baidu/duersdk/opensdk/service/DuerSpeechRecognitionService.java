/*
 * Serves as the platform RecognitionService by forwarding each request to a SpeechRecognizer bound
 * to DuerCoreSpeechRecognitionService, and relays that recognizer's events to the framework
 * callback. A watchdog guards each session: startListening posts MSG_CLEAR_RECOGNIZER 6 seconds
 * ahead, progress events push it back, and error or results cancel it. If it fires, the handler
 * destroys the recognizer, reports ERROR_CODE and asks the core service to kill its process.
 * onStartListening then builds a new recognizer. Separately, onResults counts repeated error
 * results for one sn and triggers the same kill on the fourth. mLock serialises creation, start
 * and teardown of the recognizer.
 */
package com.baidu.duersdk.opensdk.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.baidu.duersdk.utils.AppLogger;

public class DuerSpeechRecognitionService extends RecognitionService {

    private static final String TAG = "DuerSpeechRecognitionService";
    private static final int ERROR_CODE = -10;
    private SpeechRecognizer speechRecognizer;
    /**
     * Holds the callback from the latest onStartListening and receives every relayed event.
     * onCancel and onStopListening get their own callback but do not replace this one.
     */
    private RecognitionService.Callback callbak;
    private static final int MSG_CLEAR_RECOGNIZER = 1;
	private static final String TAG_TIME = "VoiceImpl2";

    /**
     * Together with voiceErrCount, tracks consecutive matching error results that carry the same
     * sn; an empty string means no run is in progress.
     */
    String voiceErrSn = "";
    int voiceErrCount = 0;

	@Override
    protected void onStartListening(Intent recognizerIntent, Callback callbak) {
		AppLogger.i(TAG_TIME, "onStartListening:" + System.currentTimeMillis());
		try {
			this.callbak = callbak;
			// The recognizer is null after a watchdog teardown, so it is rebuilt here before
			// starting.
			if (speechRecognizer == null) {
				initSpeechRecognizer();
			}

			synchronized (mLock) {

				speechRecognizer.startListening(recognizerIntent);
				// Arms the 6-second watchdog inside the lock, right after the start call.
				startVoiceExceptionTime();
			}


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancel(Callback listener) {
        AppLogger.i(TAG,"onCancel");
        try {
			// The timer is removed first so a cancelled session cannot later trigger a teardown
			// and an error report.
			cancelVoiceExceptionTime();
            if(speechRecognizer != null){
                speechRecognizer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
        AppLogger.i(TAG,"onStopListening");
        try {
            if(speechRecognizer == null){
                // With no recognizer, for example after a watchdog teardown, the caller gets an
                // error at once instead of a stop.
                returnVoiceExcepResult();
            }else {
                speechRecognizer.stopListening();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.i(TAG,"onCreate");
        // Created eagerly here, and lazily again in onStartListening if it has been cleared.
        initSpeechRecognizer();
    }

	/**
	 * Reports ERROR_CODE to the current callback, then asks the core service to kill its process.
	 * Both the watchdog handler and onStopListening (when no recognizer exists) call it.
	 */
	public void returnVoiceExcepResult() {
		AppLogger.i(TAG,"returnVoiceExcepResult");
		try {
			if (callbak != null) {
				callbak.error(ERROR_CODE);
			}
			//杀coreSpeech 进程
			killCoreSpeechProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	final RecognitionListener Listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            AppLogger.i(TAG,"onReadyForSpeech");
            try {
                callbak.readyForSpeech(params);
				// Each progress event restarts the 6-second window, so the watchdog fires only
				// after 6 seconds with no event from the core recognizer.
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            AppLogger.i(TAG,"onBeginningOfSpeech");
            try {
                callbak.beginningOfSpeech();
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            AppLogger.i(TAG,"onRmsChanged: rmsdB=" + rmsdB );
            try {
                callbak.rmsChanged(rmsdB);
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            AppLogger.i(TAG,"onBufferReceived");
            try {
                callbak.bufferReceived(buffer);
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onEndOfSpeech() {
            AppLogger.i(TAG,"onEndOfSpeech");
            try {
                callbak.endOfSpeech();
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int error) {
            AppLogger.i(TAG,"onError:" + error);
            try {
                callbak.error(error);
				// An error ends the session, so the timer is cancelled rather than restarted.
				cancelVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onResults(Bundle results) {
            AppLogger.i(TAG,"onResults");
            try {
                callbak.results(results);
				cancelVoiceExceptionTime();
                try {
                    String recognizeType = results.getString("recognizeType");
                    // Only error results with the pairs (2, 2005) or (10, 10012) extend the run;
                    // any other result clears it. For example, four such results with sn "a" raise
                    // the count 1, 2, 3, 4, and at 4 the state is reset and the core process is
                    // killed. A result with sn "b" in between clears the count to 0 without
                    // counting "b", so the next matching result starts again at 1.
                    if ("VOICE_RECOGNIZEING_ERROR".equals(recognizeType)){
                        int errorcode = results.getInt("recognizeErrorCode");
                        int subcode = results.getInt("recognizeSubErrorCode");
                        String sn = results.getString("recognizeVoiceSn");
                        AppLogger.i(TAG,"errcode:" + errorcode + " subcode:" + subcode + " sn:" + sn);
                        if ( (2 == errorcode && 2005 == subcode) || (10 == errorcode && 10012 == subcode) ){
                            if (TextUtils.isEmpty(voiceErrSn)){
                                voiceErrSn = sn;
                                voiceErrCount++;
                            }else if (sn.equals(voiceErrSn)){
                                voiceErrCount++;
                            }else{
                                clearVoiceErrCount();
                            }
                            if (voiceErrCount >= 4){
                                voiceErrCount = 0;
                                voiceErrSn = "";
                                try {
                                    killCoreSpeechProcess();
                                } catch (Exception ekill) {
                                    ekill.printStackTrace();
                                }
                            }
                        }else{
                            clearVoiceErrCount();
                        }

                    }else{
                        clearVoiceErrCount();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception err){
                err.printStackTrace();
            }
        }

        private void clearVoiceErrCount(){
            voiceErrCount = 0;
            voiceErrSn = "";
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            AppLogger.i(TAG,"onPartialResults");
            try {
                callbak.partialResults(partialResults);
				resetVoiceExceptionTime();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            // Events are only logged and are not forwarded to the callback.
            AppLogger.i(TAG,"onEvent：" + eventType);
		}
	};

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the service, so the
     * teardown runs there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				case MSG_CLEAR_RECOGNIZER:
					// Runs under mLock so it cannot interleave with a start. Setting the field to
					// null makes the next onStartListening create a new recognizer.
					synchronized (mLock) {
						try {
							if (speechRecognizer != null) {
								speechRecognizer.cancel();
								speechRecognizer.destroy();
								speechRecognizer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					returnVoiceExcepResult();
                    break;
				default:
					break;
            }
        }
    };

    /**
     * Binds explicitly to the core service component and attaches the shared Listener. Any
     * previous recognizer reference is dropped under the lock.
     */
    private void initSpeechRecognizer(){
        AppLogger.i(TAG,"initSpeechRecognizer");
        synchronized (mLock) {
            if (speechRecognizer != null) {
                speechRecognizer = null;
            }
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext(),
                    new ComponentName("com.baidu.duersdk.opensdk", "com.baidu.duersdk.opensdk.service.DuerCoreSpeechRecognitionService"));

            speechRecognizer.setRecognitionListener(Listener);
        }
    }
	//开启异常计时
	private void startVoiceExceptionTime() {
		AppLogger.i(TAG,"startVoiceExceptionTime");
		if (handler != null) {
			Message message = new Message();
			message.what = MSG_CLEAR_RECOGNIZER;
			// 6000 ms is the length of the watchdog window.
			handler.sendMessageDelayed(message, 6000);
		}
	}
	//重置异常计时
	private void resetVoiceExceptionTime() {
		AppLogger.i(TAG,"resetVoiceExceptionTime");
		// Removing every pending message before posting leaves only one timer queued.
		cancelVoiceExceptionTime();
		startVoiceExceptionTime();
	}
	//取消时间计时
	private void cancelVoiceExceptionTime() {
		AppLogger.i(TAG,"cancelVoiceExceptionTime");
		if (handler != null) {
			handler.removeMessages(MSG_CLEAR_RECOGNIZER);
		}
	}

	/**
	 * Sends the kill action by startService to DuerCoreSpeechRecognitionService; what it does with
	 * that action is decided in that service.
	 */
	private void killCoreSpeechProcess() {
		AppLogger.i(TAG, "killCoreSpeechProcess - function");
		Intent intent = new Intent(getApplicationContext(), DuerCoreSpeechRecognitionService.class);
		intent.setAction("com.baidu.duersdk.intent.action.ACTION_KILLCOREPROCESS");
		getApplicationContext().startService(intent);
	}

	/**
	 * Static, so all instances of the service share one lock.
	 */
	static final Object mLock = new Object();
}
