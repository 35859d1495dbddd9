/*
 * A demo screen whose buttons drive the SDK's speech playback and voice recognition. The play,
 * pause, resume and stop buttons go to the speech object obtained through DuerSDKFactory; play
 * always sends one fixed sample text. The record button starts a TOUCH-mode recognition through
 * DuerSDKImpl.getVoice(), and listener receives its events. The stop-record button ends the
 * session through the factory's getVoiceRecognize().recognitionFinish. Only a FINISH event has a
 * visible effect: a toast showing the recognized text.
 */
package com.baidu.duersdk.opensdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.voice.VoiceInterface;

public class MainActivity extends Activity implements View.OnClickListener {
    Button playBtn;
    Button pauseBtn;
    Button resumeBtn;
    Button stopBtn;

    Button recStartBtn;
    Button stopRecBtn;

    /**
     * Ignores every status except FINISH; the + "" concatenation turns a null speak text into the
     * literal text "null" instead of passing null to the toast.
     */
    VoiceInterface.IVoiceEventListener listener = new VoiceInterface.IVoiceEventListener() {
        @Override
        public void onVoiceEvent(VoiceInterface.VoiceResult voiceResult) {
            if(voiceResult!=null){
				switch (voiceResult.getStatus()) {

				case FINISH:
					Toast.makeText(getApplicationContext(), voiceResult.getSpeakText() + "", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or each lookup returns
        // null and setOnClickListener throws.
        setContentView(R.layout.activity_main);
        playBtn = (Button) findViewById(R.id.playBtn);
        pauseBtn = (Button) findViewById(R.id.pauseBtn);
        resumeBtn = (Button) findViewById(R.id.resumeBtn);
        stopBtn = (Button) findViewById(R.id.stopBtn);
        recStartBtn = (Button)findViewById(R.id.recStartBtn);
        // The resource id is named sotpRecBtn, and onClick switches on that same id.
        stopRecBtn = (Button)findViewById(R.id.sotpRecBtn);

        playBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);

        recStartBtn.setOnClickListener(this);
        stopRecBtn.setOnClickListener(this);
    }


    /**
     * Dispatches on the clicked view's id; an unknown id falls through to default and does
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playBtn:
                DuerSDKFactory.getDuerSDK().getSpeech().play("刚才走在小胡同里，突然听见后面有人在喊“陛下”、“陛下”。我一听，笑着回头道：“爱卿何事啊？” 结果我话音没落，迎面一辆自行车就撞了上来。。。");
                break;

            case R.id.pauseBtn:
                DuerSDKFactory.getDuerSDK().getSpeech().pause();
                break;

            case R.id.resumeBtn:
                DuerSDKFactory.getDuerSDK().getSpeech().resume();
                break;

            case R.id.stopBtn:
                DuerSDKFactory.getDuerSDK().getSpeech().stop();
                break;

            case R.id.recStartBtn:
                // 开始语音识别
                VoiceInterface.VoiceParam voiceParam = new VoiceInterface.VoiceParam();
                // TOUCH mode with an empty keyword; results come back through listener rather than
                // as a return value.
                voiceParam.setVoiceMode(VoiceInterface.VoiceMode.TOUCH);
                voiceParam.setKeyworld("");
                DuerSDKImpl.getVoice().startRecognition(DuerSDKImpl.getInstance().getmContext(),voiceParam, listener);
                break;
            case R.id.sotpRecBtn:
                // Ends recognition through the factory's voice-recognize object, not through the
                // DuerSDKImpl.getVoice() accessor used to start it.
                DuerSDKFactory.getDuerSDK().getVoiceRecognize().recognitionFinish(getApplicationContext());
                break;
            default:
                break;
        }
    }

}
