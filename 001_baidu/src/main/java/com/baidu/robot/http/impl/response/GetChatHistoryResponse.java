/*
 * Wraps a chat history reply as one JSONObject, kept whole for callers.
 */
package com.baidu.robot.http.impl.response;

import org.json.JSONObject;

public class GetChatHistoryResponse {
    private JSONObject obj;

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }
}
