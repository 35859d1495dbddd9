/*
 * Turns statistics replies into results without reading the body text. parseBody returns a new
 * empty StatisticsResponse on each call, while createParser and parseFakeBody return null.
 */
package com.baidu.duersdk.statistics.http.parser;

import com.baidu.duersdk.statistics.http.response.StatisticsResponse;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;

public class StatisticsParser extends ResponseParser {

    @Override
    protected AbstractParser createParser() {
        return null;
    }

    @Override
    protected Object parseBody(final String jsonString) {
        // jsonString is not read, so every server reply maps to an equivalent empty response.
        StatisticsResponse response = new StatisticsResponse();
        return response;
    }

    @Override
    protected Object parseFakeBody(final String jsonString) {
        return null;
    }
}
