/*
 * Builds a GET request to "/history/beforeTime" on the configured host with a STRING request type,
 * and hands the reply to ChatHistoryParser.
 */
package com.baidu.robot.http.impl.request;

import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.baidu.robot.http.impl.parser.ChatHistoryParser;

public class ChatHistoryRequest extends NewAbstractRequester {
    /**
     * Cutoff value sent as the "time" query parameter; it is set only through the constructor.
     */
    private long time;
    /**
     * Stays 0 unless setDelFrom is called, and it must be set before createSendData runs to reach
     * the query.
     */
    private long delFrom;

    public long getDelFrom() {
        return delFrom;
    }

    public void setDelFrom(long delFrom) {
        this.delFrom = delFrom;
    }

    public ChatHistoryRequest(long time) {
        this.time = time;
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.STRING;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(RobotNetConfig.host + "/history/beforeTime");
        data.addGetParam("time", String.valueOf(time));
        // Zero or negative values leave "del_from" out: with time 1500 and delFrom 0 only
        // time=1500 is sent, while delFrom 7 sends both.
        if (delFrom > 0) {
            data.addGetParam("del_from", String.valueOf(delFrom));
        }
        return data;
    }

    @Override
    protected AbstractParser createParser() {
        return new ChatHistoryParser();
    }

}
