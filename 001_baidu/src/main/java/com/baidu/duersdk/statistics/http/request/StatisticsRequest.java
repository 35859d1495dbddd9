/*
 * Sends one prebuilt JSON string as the body of a non-GET request to the statistics URL from
 * RobotNetconfig. StatisticsParser turns the reply into a StatisticsResponse.
 */
package com.baidu.duersdk.statistics.http.request;

import com.baidu.duersdk.opensdk.RobotNetconfig;
import com.baidu.duersdk.statistics.http.parser.StatisticsParser;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;

public class StatisticsRequest extends NewAbstractRequester{


    private String jsonObject;

    public StatisticsRequest(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    protected AbstractParser createParser() {
        return new StatisticsParser();
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.BODY;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        RobotParentRequestData data = new RobotParentRequestData(RobotNetconfig.getStaticsUrl());
        data.setGet(false);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        data.setBody(jsonObject.getBytes());
        return data;
    }
}
