/*
 * Posts a caller-built JSON object to a caller-given URL and hands the reply to
 * GetSdkVerifyParser, which keeps the whole JSON body.
 */
package com.baidu.robot.http.impl.request;

import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.baidu.robot.http.impl.parser.GetSdkVerifyParser;

import org.json.JSONObject;

public class GetSdkVerifyRequest extends NewAbstractRequester {
    /**
     * Both fields are set once in the constructor and are never changed by this class.
     */
    String url;
    JSONObject mJsonReq;

    public GetSdkVerifyRequest(String url, JSONObject jsonReq) {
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
        // A non-GET request; the JSON object is attached only when one was given, so a null sends
        // none.
        data.setGet(false);
        if (mJsonReq != null) {
            data.setJsonObject(mJsonReq);
        }
        return data;
    }

    @Override
    protected AbstractParser createParser() {
        return new GetSdkVerifyParser();
    }

}
