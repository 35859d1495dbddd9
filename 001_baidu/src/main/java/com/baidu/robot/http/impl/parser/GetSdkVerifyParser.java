/*
 * Wraps the whole JSON body of the reply in a GetSdkVerifyResponse and leaves field access to the
 * caller.
 */
package com.baidu.robot.http.impl.parser;

import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;
import com.baidu.robot.http.impl.response.GetSdkVerifyResponse;

import org.json.JSONObject;

public class GetSdkVerifyParser extends ResponseParser {

    @Override
    protected Object parseBody(String body) {
        GetSdkVerifyResponse response = null;
        if (body != null) {
            try {
                // The response is built before the JSON parse, so a body that can't be parsed
                // still returns an empty response; only a null body returns null.
                response = new GetSdkVerifyResponse();
                JSONObject jsonObject = new JSONObject(body);
                response.setMsgJsonObj(jsonObject);
            } catch (Exception e) {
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

    /**
     * Reports true to the base parser, unlike the two history parsers, which don't override this
     * flag.
     */
    @Override
    protected boolean isGetAllJson() {
        return true;
    }
}
