/*
 * A test bench for an offline recognition engine and for online voice recognition. Text queries
 * come from the input box, from stepping forward or back through lines of a test file on the
 * sdcard, or from a batch run over every line on a background thread. Each query goes through
 * parseText to OfflineRecognizeEngine.handleQuery, and the result is pretty-printed on screen and
 * appended to a result file. The voice button starts an AUTO_REC online recognition carrying a
 * message built by the SDK. listener shows FINISH results in voiceInfoTv and forwards volume,
 * partial, end-of-speech and error events to callbak when one is set. isRun locks all buttons
 * during a batch, and curentIndex tracks the stepping position in fileArr.
 */
package com.baidu.duersdk.opensdk;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duersdk.DuerSDKFactory;
import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.datas.DuerMessage;
import com.baidu.duersdk.message.MessageManager;
import com.baidu.duersdk.message.SendMessageData;
import com.baidu.duersdk.opensdk.offlinerecognize.OfflineRecognizeEngine;
import com.baidu.duersdk.opensdk.offlinerecognize.resourceload.OfflineResourceManager;
import com.baidu.duersdk.utils.FileUtil;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.duersdk.voice.VoiceInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineVoiceActivity extends Activity implements View.OnClickListener{
    private TextView voiceInfoTv;
    /**
     * Written as recognizeType in the JSON that listener passes to callbak.results on an ERROR
     * event.
     */
    private final static String VOICE_RECOGNIZE_ERROR = "VOICE_RECOGNIZEING_ERROR";
    private final static String VOICE_RECOGNIZE_FINISH_NETERR = "VOICE_RECOGNIZE_FINISH_NETERR";
    private final static String VOICE_RECOGNIZE_FINISH = "VOICE_RECOGNIZE_FINISH";
    /**
     * Written as recognizeType in the JSON that listener passes to callbak.partialResults.
     */
    private final static String VOICE_RECOGNIZE_PARTIAL = "VOICE_RECOGNIZE_PARTIAL";

private Button testFileNextBtn;
    private Button testFileLastBtn;

    private Button testInputBtn;
    private Button clearBtn;

    private EditText inputText;
    private TextView fileTestInfo;
    private Button allQueryBtn;
    private Button startRecBtn;
    /**
     * Target for forwarded recognition events; every use in listener is null-checked and wrapped
     * in try/catch.
     */
    private RecognitionService.Callback callbak;
    /**
     * Log tag for the timestamp taken when a voice recognition is started.
     */
    private final static String TAG_TIME = "VoiceImpl2";

    String TAG = "OfflineVoiceActivity";

    private final static String RECOGNIZE_MODE = "recognizemode";

    private final static String RECOGNIZE_VOICE = "voice";

    private final static String RECOGNIZE_TEXT = "text";

    private static String recognizeMode = "";

    private final static String RECOGNIZE_NETMODE = "networkmode";


    private final static String RECOGNIZE_NETMODE_ONLINE = "networkmode_online";
    private final static String RECOGNIZE_NETMODE_OFFLINE = "networkmode_offline";
    private String currentNetMode ="networkmode_online";

    /**
     * One query per entry, read from querytest.txt in onCreate; both stepping and the batch run
     * index into it.
     */
    ArrayList<String> fileArr = new ArrayList<String>();
    /**
     * Position of the last stepped query; -1 means none yet, so the first Next click moves to
     * entry 0.
     */
    int curentIndex = -1;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_voice);
        voiceInfoTv = (TextView)findViewById(R.id.voiceInfoTv);
        testFileNextBtn = (Button)findViewById(R.id.testFileNextBtn);
        testFileLastBtn = (Button)findViewById(R.id.testFileLastBtn);
        testInputBtn = (Button)findViewById(R.id.testInputBtn);
        clearBtn = (Button)findViewById(R.id.clearBtn);
        inputText = (EditText)findViewById(R.id.inputText);
        fileTestInfo =(TextView) findViewById(R.id.fileTestInfo);
        allQueryBtn = (Button) findViewById(R.id.allQueryBtn);
        startRecBtn = (Button) findViewById(R.id.startRecBtn);
        testFileNextBtn.setOnClickListener(this);
        testFileLastBtn.setOnClickListener(this);
        testInputBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        allQueryBtn.setOnClickListener(this);
        startRecBtn.setOnClickListener(this);
        // Replaces the empty initial list with the file's lines; its size bounds stepping and the
        // batch loop.
        fileArr = FileUtil.readSdcardFileToArray(getApplicationContext(),"sdcard/baidu/duersdk/querytest.txt");
        if(fileArr.size() > 0){
            curentIndex = -1;
        }
        // The counter starts at 0 before anything is tested.
        fileTestInfo.setText("文件总个数："+fileArr.size() +" 当前第："+0);
       // The instance calls run for their side effect of obtaining the engine and resource manager
       // before any query; the returned objects are discarded.
       OfflineRecognizeEngine.getInstance(getApplicationContext());
       OfflineResourceManager.getInstance(getApplicationContext());

    }

    @Override
    public void onClick(View v) {
        // While a batch runs, every button, including clear, is refused with a toast, so parseText
        // is never called from the UI thread while the worker is also calling it.
        if(isRun){
            Toast.makeText(this.getApplicationContext(),"正在批量跑文件~",Toast.LENGTH_SHORT).show();
           return;
        }
        switch (v.getId()){
            case R.id.testInputBtn:
                // Needs a non-empty input; isBat is false, so the formatted result is shown on
                // screen.
                if(this.inputText != null && this.inputText.getEditableText() != null && !TextUtils.isEmpty(this.inputText.getEditableText().toString())){
                    parseText(this.inputText.getEditableText().toString(),false);
                }else {
                    Toast.makeText(this.getApplicationContext(),"请输入解析内容",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearBtn:
                    voiceInfoTv.setText("");
                break;
            case R.id.startRecBtn:
                // The button label serves as the in-progress flag: once it shows the label set
                // below, further clicks are ignored until listener restores the idle label on
                // FINISH or ERROR.
                if(!"正在识别..".equals(startRecBtn.getText())) {
                    long startTime = System.currentTimeMillis();
                    AppLogger.i(TAG_TIME, "startVoiceRecognizeMode-1:" + startTime);
                    // 开始语音识别
                    VoiceInterface.VoiceParam voiceParam = new VoiceInterface.VoiceParam();
                    // Auto-ending recognition in online network mode, with an empty keyword.
                    voiceParam.setVoiceMode(VoiceInterface.VoiceMode.AUTO_REC);
                    voiceParam.setKeyworld("");
                    voiceParam.setNetworkMode(VoiceInterface.NETWORKMODE.NETWORKMODE_ONLINE);
                    // An empty query with type "0" and an empty speech id is turned into a
                    // DuerMessage whose bubble raw data is sent as the extra parameter of the
                    // request.
                    SendMessageData sendMessageData = new SendMessageData();
                    sendMessageData.setQuery("");
                    sendMessageData.setQueryType( "0");
                    sendMessageData.setSpeechId("");

                    DuerMessage duerMessage =DuerSDKImpl.getMessage().createMessage(sendMessageData);
                    voiceParam.setExtraParam(duerMessage.getBubble_raw_data());//如果在线来传json加上
                    // The recognition server URL is given explicitly on the parameter object.
                    voiceParam.setVoiceSdkServerUrl("http://vse.baidu.com/v2");
                    DuerSDKFactory.getDuerSDK().getVoiceRecognize().startRecognition(getApplicationContext(), voiceParam, listener);
                    startRecBtn.setText("正在识别..");
                }
                break;
            case R.id.allQueryBtn:
                if(!isRun){
                    isRun = true;
                    voiceInfoTv.setText("正在跑批量文件，请稍后。。。");
                    // The worker calls parseText with isBat true, so it never sets text on views
                    // itself; every UI change is posted back through voiceInfoTv.post.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < fileArr.size(); i++){
                                String query = fileArr.get(i);
                                // The displayed position is 1-based: with three lines the counter
                                // shows 1, 2 and then 3.
                                final int index = i+1;
                                parseText(query,true);
                                voiceInfoTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fileTestInfo.setText("文件总个数："+fileArr.size() +" 当前第："+index);
                                    }
                                });
                            }
                            // Clears the lock so clicks are accepted again, then posts the
                            // completion text to the UI thread.
                            isRun = false;
                            voiceInfoTv.post(new Runnable() {
                                @Override
                                public void run() {
                                    voiceInfoTv.setText("处理完毕");
                                }
                            });
                        }
                    }).start();

                }

                break;
            case R.id.testFileNextBtn:
                // Stepping forward is allowed while curentIndex + 1 < size: with 3 lines, -1 moves
                // to 0, but 2 shows the toast. The counter shows the 0-based index.
                if(!((curentIndex +1) < fileArr.size())){
                    Toast.makeText(this.getApplicationContext(),"没有测试文件，或者已经测完",Toast.LENGTH_SHORT).show();
                }else{
                    curentIndex = curentIndex + 1;
                    inputText.setText(fileArr.get(curentIndex));
                    parseText(fileArr.get(curentIndex),false);
                    fileTestInfo.setText("文件总个数："+fileArr.size() +" 当前第："+curentIndex);
                }
                break;
            case R.id.testFileLastBtn:
                // Stepping back needs curentIndex - 1 >= 0: from 2 it moves to 1, from 0 or -1 it
                // shows the toast.
                if(!((curentIndex -1) < fileArr.size()) || (curentIndex -1) < 0){
                    Toast.makeText(this.getApplicationContext(),"没有测试文件，或者已经测完",Toast.LENGTH_SHORT).show();
                }else{
                    curentIndex = curentIndex - 1;
                    inputText.setText(fileArr.get(curentIndex));
                    parseText(fileArr.get(curentIndex),false);
                    fileTestInfo.setText("文件总个数："+fileArr.size() +" 当前第："+curentIndex);
                }
                break;
        }

    }
    /**
     * True while the batch worker is processing fileArr; set on the UI thread and cleared on the
     * worker thread.
     */
    boolean isRun = false;
    /**
     * Runs handleQuery with an empty extras map and times the call. The result must parse as a
     * JSON array; otherwise a JSONException skips both the display and the file append, and only
     * the timing is logged.
     */
    private void parseText(String query,boolean isBat){
        long outStartTime = System.currentTimeMillis();
        String result = OfflineRecognizeEngine.getInstance(getApplicationContext()).handleQuery(query,new HashMap<String, String>(),getApplicationContext());
        long outEndTime = System.currentTimeMillis();
        try {
            String formatString = new JSONArray(result).toString(4);
            // In batch mode this runs on the worker thread, so the view is not touched.
            if(!isBat){
                try {
                    // Any exception thrown by setText is swallowed, so the file append below still
                    // happens.
                    voiceInfoTv.setText(formatString);
                }catch (Exception e ){}

            }
            // The raw result, not the indented form, is stored after its query, with each record
            // separated from the previous one by a blank line.
            String finalStr = "\n\nquery:"+query+"\n"+result;
            FileUtil.appendStrToFile("sdcard/baidu/duersdk/parseresult.txt",finalStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged milliseconds cover only the handleQuery call, not formatting or file writing.
        AppLogger.i(TAG,"离线引擎耗时："+(outEndTime-outStartTime));

    }

    /**
     * 语音识别事件回调
     */
    final VoiceInterface.IVoiceEventListener listener = new VoiceInterface.IVoiceEventListener() {
        @Override
        public void onVoiceEvent(VoiceInterface.VoiceResult voiceResult) {
            if (voiceResult != null) {
                AppLogger.v(TAG, "onVoiceEvent:" + voiceResult.getStatus());
                // On FINISH, the Duer result is shown, pretty-printed, when one is present; the
                // plain speak text is shown only when it is empty. The button label is then reset
                // so a new recognition can start.
                if (voiceResult.getStatus() == VoiceInterface.VoiceState.FINISH) {
                    String resultStr = voiceResult.getSpeakText();
                    String speekId = voiceResult.getSpeechId();
                    String duerResult = voiceResult.getDuerResult();
                    if(!TextUtils.isEmpty(duerResult)) {
                        JSONObject duerJson = null;
                        try {
                            // Invalid JSON prints a stack trace and nothing is appended, but the
                            // label below is still reset.
                            duerJson = new JSONObject(duerResult);
                            voiceInfoTv.append("度秘结果："+duerJson.toString(4)+"\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else {
                        if(!TextUtils.isEmpty(resultStr)) {
                            voiceInfoTv.append("语音识别结果："+resultStr+"\n");
                        }
                    }
                    startRecBtn.setText("点击识别");
                } else if (voiceResult.getStatus() == VoiceInterface.VoiceState.VOLUME) {
                    AppLogger.v(TAG, "onVoiceEvent:" + voiceResult.getStatus()+System.currentTimeMillis());
                    if(callbak!=null){
                        try {
                            // Forwards the current volume as an RMS change.
                            callbak.rmsChanged(voiceResult.getVolume());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else if (voiceResult.getStatus() == VoiceInterface.VoiceState.PARTIAL) {
                    if(callbak!=null){
                        try {
                            // Partial text is wrapped in JSON with error code 0 and stored as a
                            // string under "results_recognition" in the Bundle.
                            JSONObject resBundle = new JSONObject();
                            resBundle.put("recognizeType",VOICE_RECOGNIZE_PARTIAL);
                            resBundle.put("recognizeErrorCode",0);
                            resBundle.put("recognizeResult",voiceResult.getSpeakText());
                            Bundle bundle =new Bundle();
                            bundle.putString("results_recognition",resBundle.toString());
                            callbak.partialResults(bundle);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                } else if (voiceResult.getStatus() == VoiceInterface.VoiceState.REC_END) {
                    if(callbak!=null){
                        try {
                            callbak.endOfSpeech();
                        }catch (Exception e ){
                            e.printStackTrace();
                        }

                    }
                } else if (voiceResult.getStatus() == VoiceInterface.VoiceState.ERROR) {//语音识别过程出现异常。
                    // Resets the label first. Errors are delivered through callbak.results, not an
                    // error callback, with the error code and an empty JSON array as the result.
                    startRecBtn.setText("点击识别");
                    if(callbak!=null){
                        try {
                            JSONObject resBundle = new JSONObject();
                            resBundle.put("recognizeType",VOICE_RECOGNIZE_ERROR);
                            resBundle.put("recognizeErrorCode",voiceResult.getErrorCode());
                            resBundle.put("recognizeResult",new JSONArray().toString());
                            Bundle bundle =new Bundle();
                            bundle.putString("results_recognition",resBundle.toString());
                            callbak.results(bundle);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else if (voiceResult.getStatus() == VoiceInterface.VoiceState.READY) {
                    // READY is only logged, with the current time appended for timing.
                    AppLogger.v(TAG, "onVoiceEvent:" + voiceResult.getStatus()+System.currentTimeMillis());
                }
            }
        }

    };
    /**
     * Builds a bubble message list from the result through a new MessageManager, discards it and
     * always returns null.
     */
    private JSONArray parseVoiceDuerResult(JSONObject result){
        MessageManager messageManager = new MessageManager(getApplicationContext());
        messageManager.createBubbleMessageList(result, false);
        return null;
    }
}
