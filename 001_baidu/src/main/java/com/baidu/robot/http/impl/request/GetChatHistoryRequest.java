/*
 * Fetches one chat-history entry by id with a GET to "/history/get" on the configured host, and
 * parses the reply with GetChatHistoryParser.
 */
package com.baidu.robot.http.impl.request;

import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.baidu.robot.http.impl.parser.GetChatHistoryParser;

public class GetChatHistoryRequest extends NewAbstractRequester {

    /**
     * Sent unchanged as the "id" query value; it is not checked for null or empty.
     */
    private String id;

    public GetChatHistoryRequest(String id) {
        this.id = id;
    }

    @Override
    protected AbstractParser createParser() {
        return new GetChatHistoryParser();
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.STRING;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(RobotNetConfig.host + "/history/get");
        // "id" is always added, unlike the optional "del_from" in ChatHistoryRequest.
        data.addGetParam("id", id);
        return data;
    }

}
