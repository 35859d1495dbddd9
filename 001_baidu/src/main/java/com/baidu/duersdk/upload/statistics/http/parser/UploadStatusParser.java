/*
 * Response parser for the upload-status request: parseBody returns a new, empty StatisticsResponse
 * whatever the data is, while createParser and parseFakeBody return null.
 */
package com.baidu.duersdk.upload.statistics.http.parser;

import com.baidu.duersdk.statistics.http.response.StatisticsResponse;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;

public class UploadStatusParser extends ResponseParser {
    @Override
    protected AbstractParser createParser() {
        return null;
    }

    @Override
    protected Object parseBody(String data) {
        StatisticsResponse res = new StatisticsResponse();
        return res;

    }

    @Override
    protected Object parseFakeBody(String fakeData) {
        return null;
    }
}
