/*
 * Posts a JSON object to a URL chosen by the caller and hands the reply to GetChatMsgParser, which
 * keeps the whole body.
 */
package com.baidu.robot.http.impl.request;

import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.baidu.robot.http.impl.parser.GetChatMsgParser;

import org.json.JSONObject;

public class GetChatMsgRequest extends NewAbstractRequester {
    /**
     * Stored as given; the URL is used whole, with no host prefix added, unlike the history
     * requests.
     */
    String url;
    JSONObject mJsonReq;

    public GetChatMsgRequest(String url, JSONObject jsonReq) {
        this.url = url;
        mJsonReq = jsonReq;
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.JSON;
    }

    /**
     * 发送数据的配置
     */
    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(url);
        // setGet(false) makes this a non-GET request; a null mJsonReq is skipped, so no JSON
        // object is set.
        data.setGet(false);
        if (mJsonReq != null) {
            data.setJsonObject(mJsonReq);
        }
        return data;
    }

    /**
     * 解析器的相关配置
     */
    @Override
    protected AbstractParser createParser() {
        return new GetChatMsgParser();
    }

}
