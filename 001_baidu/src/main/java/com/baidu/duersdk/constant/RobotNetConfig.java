package com.baidu.duersdk.constant;

/**
 * The online server base that the chat requests append their paths to.
 */
public class RobotNetConfig {
    public static String host = "https://xiaodu.baidu.com/saiya";
}
