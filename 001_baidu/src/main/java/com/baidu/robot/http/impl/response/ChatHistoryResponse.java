/*
 * Holds a chat history reply, with the msgs array kept as a raw JSONArray and the server_time
 * value beside it.
 */
package com.baidu.robot.http.impl.response;

import org.json.JSONArray;

public class ChatHistoryResponse {
    private JSONArray msgs;
    private long server_time;

    public JSONArray getMsgs() {
        return msgs;
    }

    public void setMsgs(JSONArray msgs) {
        this.msgs = msgs;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }
}
