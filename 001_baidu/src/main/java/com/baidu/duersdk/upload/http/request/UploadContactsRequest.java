/*
 * Builds a POST request that sends a caller-supplied JSON string as the raw body to the contacts
 * upload path, and hands the reply to UploadContactsParser. The overrides give the framework the
 * body mode, the target with its payload, and the parser.
 */
package com.baidu.duersdk.upload.http.request;

import com.baidu.duersdk.constant.RobotNetConfig;
import com.baidu.duersdk.upload.UploadNetConfig;
import com.baidu.duersdk.upload.http.parser.UploadContactsParser;
import com.baidu.robot.framework.network.http.NewAbstractRequester;
import com.baidu.robot.framework.network.http.RobotParentRequestData;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;

/**
 * Posts the contacts JSON as the raw request body.
 */
public class UploadContactsRequest extends NewAbstractRequester {
    private String jsonBody;

    public UploadContactsRequest(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    @Override
    protected RequestType setRequestType() {
        return RequestType.BODY;
    }

    @Override
    protected RobotParentRequestData createSendData() {
        // The target is the configured host string with the upload path simply appended, with no
        // separator added.
        RobotParentRequestData data = new RobotParentRequestData(RobotNetConfig.host + UploadNetConfig.UPLOAD_CONTACTS);
        data.setGet(false);
        // getBytes() uses the platform default charset, which is UTF-8 on Android. A null jsonBody
        // throws NullPointerException here.
        data.setBody(jsonBody.getBytes());
        return data;
    }

    @Override
    protected AbstractParser createParser() {
        return new UploadContactsParser();
    }
}
