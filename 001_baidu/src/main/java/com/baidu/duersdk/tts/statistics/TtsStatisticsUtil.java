/*
 * Builds a type-111 statistics record from a LogInfoT111 and posts it through StatisticsRequest
 * without waiting for a result.
 */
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
        // Any failure in building or sending, such as a null loginfo or a JSON error, is only
        // printed, so the caller is never interrupted.
        try {
            JSONObject jsonObject = StatisticsUtil.getBaseJsonData();
            JSONObject contentJson = new JSONObject();

            contentJson.put("behavior", "tts_synthesize");
            // Latency is first-data time minus start time, e.g. start 1000 and first data 1350
            // give 350; a missing first-data time of 0 gives a negative value.
            contentJson.put("tts_synthesize_time", loginfo.getTtsFirstDataTime() - loginfo.getTtsStartTime());

            jsonObject.put("content", contentJson);
            jsonObject.put("type", 111);

            StatisticsRequest staticsRequest = new StatisticsRequest(jsonObject.toString());
            // The listener ignores the response, so the upload is fire-and-forget.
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
