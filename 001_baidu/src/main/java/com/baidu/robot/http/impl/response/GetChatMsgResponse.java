/*
 * Carries a chat message reply as a single JSONObject; the getter returns the stored reference.
 */
package com.baidu.robot.http.impl.response;

import org.json.JSONObject;

public class GetChatMsgResponse {
    private JSONObject msgJsonObj;

    public JSONObject getMsgJsonObj() {
        return msgJsonObj;
    }

    public void setMsgJsonObj(JSONObject msgJsonObj) {
        this.msgJsonObj = msgJsonObj;
    }
}
