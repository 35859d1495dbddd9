package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

import org.json.JSONObject;

/**
 * Result of one sendMessage; errorJson is set only on failure.
 */
public interface ISendMessageFinishListener {
    enum MSG_SENDSTATUS {
        MSG_SENDSUCESS, MSG_SENDFAILURE
    }

    void messageSendStatus(MSG_SENDSTATUS status, DuerMessage duerMessage, JSONObject errorJson);
}
