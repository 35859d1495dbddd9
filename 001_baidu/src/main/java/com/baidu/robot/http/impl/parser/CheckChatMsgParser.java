package com.baidu.robot.http.impl.parser;

/**
 * The check reply has the shape of the chat reply: the whole JSON object is kept.
 */
public class CheckChatMsgParser extends GetChatMsgParser {
}
