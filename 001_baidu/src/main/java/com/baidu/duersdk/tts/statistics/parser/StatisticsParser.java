/*
 * Parses statistics upload replies by ignoring their content.
 */
package com.baidu.duersdk.tts.statistics.parser;

import com.baidu.duersdk.statistics.http.response.StatisticsResponse;
import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.parser.ResponseParser;

/**
 * 统计上报解析类
 * 
 */
public class StatisticsParser extends ResponseParser {

	@Override
	protected AbstractParser createParser() {
		return null;
	}

	@Override
	protected Object parseFakeBody( String fakeBody ) {

        return null;
	}

	/**
	 * Any real body yields a new empty StatisticsResponse, so callers get non-null data whatever
	 * the server sent.
	 */
	@Override
	protected Object parseBody( String body ) {
		StatisticsResponse response = new StatisticsResponse();

		return response;
	}

}
