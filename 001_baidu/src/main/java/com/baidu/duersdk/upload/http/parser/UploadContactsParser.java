/*
 * Parses the replies of both the contacts and the songs upload requests. Any real body becomes an
 * empty UploadContactsResponse, while a fake body and the nested parser both come back null.
 */
package com.baidu.duersdk.upload.http.parser;

import com.baidu.duersdk.upload.http.response.UploadContactsResponse;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;

/**
 * Contacts and songs uploads answer with the status/msg/data envelope.
 */
public class UploadContactsParser extends ResponseParser {
    @Override
    protected Object parseBody(String result) {
        // The result text is never inspected, so any body at all counts as an empty response.
        return new UploadContactsResponse();
    }

    @Override
    protected Object parseFakeBody(String result) {
        return null;
    }

    @Override
    protected AbstractParser createParser() {
        return null;
    }
}
