package com.baidu.robot.framework.network.http.type;

/**
 * How a requester sends its data.
 */
public enum RequestType {
    STRING, JSON, FORM, BODY, WEBHTTPREQUEST
}
