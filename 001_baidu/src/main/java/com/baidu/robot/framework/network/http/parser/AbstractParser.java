/*
 * Contract for reply parsers: a stream form and a string form both yield a BaseResponse, plus a
 * factory for a further parser.
 */
package com.baidu.robot.framework.network.http.parser;

import com.baidu.robot.framework.network.http.BaseResponse;

import java.io.InputStream;

/**
 * Turns a reply into a BaseResponse.
 */
public abstract class AbstractParser {
    public abstract BaseResponse parse(InputStream inputStream);

    public abstract BaseResponse parser(String response);

    protected abstract AbstractParser createParser();
}
