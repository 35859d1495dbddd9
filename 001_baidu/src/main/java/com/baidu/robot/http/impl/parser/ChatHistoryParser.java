/*
 * Turns a chat-history response body into a ChatHistoryResponse that holds the "msgs" array and
 * the "server_time" value.
 */
package com.baidu.robot.http.impl.parser;

import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;
import com.baidu.robot.http.impl.response.ChatHistoryResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryParser extends ResponseParser {
    @Override
    protected Object parseBody(String strbody) {
        ChatHistoryResponse response = null;
        if (strbody != null) {
            try {
                // The response is created before parsing, so a malformed body or a missing "msgs"
                // array still returns an empty ChatHistoryResponse; only a null body returns null.
                response = new ChatHistoryResponse();
                JSONObject jsonObject = new JSONObject(strbody);
                JSONArray msgs = jsonObject.getJSONArray("msgs");
                // optLong yields 0 when "server_time" is absent, whereas getJSONArray above throws
                // when "msgs" is absent.
                long serverTime = jsonObject.optLong("server_time");
                response.setMsgs(msgs);
                response.setServer_time(serverTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected Object parseFakeBody(String strFakeBody) {
        return null;
    }

    @Override
    protected AbstractParser createParser() {
        return null;
    }
}
