/*
 * Parses the response for one history entry, keeping the body's "msg" object in a
 * GetChatHistoryResponse.
 */
package com.baidu.robot.http.impl.parser;

import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;
import com.baidu.robot.http.impl.response.GetChatHistoryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatHistoryParser extends ResponseParser {

    @Override
    protected Object parseBody(String body) {
        GetChatHistoryResponse response = null;
        if (body != null) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // The response is created only after the body parses as JSON, so a malformed or
                // null body returns null.
                response = new GetChatHistoryResponse();
                // optJSONObject gives null when "msg" is absent or not an object, and that null is
                // stored as it is.
                JSONObject msgObj = jsonObject.optJSONObject("msg");
                response.setObj(msgObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected Object parseFakeBody(String fakebody) {
        return null;
    }

    @Override
    protected AbstractParser createParser() {
        return this;
    }

}
