package com.baidu.duersdk.tts.statistics;

import android.content.Context;

import com.baidu.duersdk.tts.statistics.request.StatisticsRequest;
import com.baidu.duersdk.utils.StatisticsUtil;
import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.IResponseListener;

import org.json.JSONObject;

public class TtsStatisticsUtil {
    /**
     *  上传日志111
     * @param context
     * @param loginfo
     */
    public static void uploadLog111(Context context, LogInfoT111 loginfo) {
        try {
            JSONObject jsonObject = StatisticsUtil.getBaseJsonData();
            JSONObject jsonObjectTemp = new JSONObject();

            jsonObjectTemp.put("behavior", "tts_synthesize");
            jsonObjectTemp.put("tts_synthesize_time", loginfo.getTtsFirstDataTime() - loginfo.getTtsStartTime());

            jsonObject.put("content", jsonObjectTemp);
            jsonObject.put("type", 111);

            StatisticsRequest staticsRequest = new StatisticsRequest(jsonObject.toString());
            staticsRequest.StartRequest(new IResponseListener() {
                @Override
                public void onRequestComplete(BaseResponse baseResponse) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
