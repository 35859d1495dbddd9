/*
 * Sends a caller-supplied JSON object to a caller-supplied URL as a non-GET JSON request, and
 * hands the reply to CheckChatMsgParser.
 */
package com.baidu.robot.http.impl.request;

import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.baidu.robot.http.impl.parser.CheckChatMsgParser;

import org.json.JSONObject;

public class CheckChatMsgRequest extends NewAbstractRequester {
    /**
     * Both fields are package-private and set only in the constructor; neither is checked for null
     * here.
     */
    String url;
    JSONObject mJsonReq;

    public CheckChatMsgRequest(String url, JSONObject jsonReq) {
        this.url = url;
        mJsonReq = jsonReq;
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.JSON;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(url);
        // Marks the request as non-GET; when mJsonReq is null the request goes out with no JSON
        // object attached.
        data.setGet(false);
        if (mJsonReq != null) {
            data.setJsonObject(mJsonReq);
        }
        return data;
    }

    @Override
    protected AbstractParser createParser() {
        return new CheckChatMsgParser();
    }

}
