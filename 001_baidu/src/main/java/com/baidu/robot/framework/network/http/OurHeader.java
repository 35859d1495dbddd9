package com.baidu.robot.framework.network.http;

/**
 * An extra request header: isReplace replaces the common header of the same name, otherwise the
 * value is appended to it.
 */
public class OurHeader {
    public String value;
    public boolean isReplace;
}
