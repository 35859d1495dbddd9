/*
 * Holds two long timestamps for one statistics record. reSetInfo sets both back through their
 * setters to 0, the value a new instance starts with.
 */
package com.baidu.duersdk.voice.statistics;

public class LogInfoT112 {

    /**
     * 第一个识别结果(final_result)的时间
     */
    private long msgStartTime = 0;
    /**
     * 第一个度秘结果(third_result)的时间
     */
    private long msgEndTime = 0;

    public void reSetInfo() {
        setMsgStartTime(0);
        setMsgEndTime(0);
    }

    public long getMsgStartTime() {
        return msgStartTime;
    }

    public void setMsgStartTime(long msgStartTime) {
        this.msgStartTime = msgStartTime;
    }

    public long getMsgEndTime() {
        return msgEndTime;
    }

    public void setMsgEndTime(long msgEndTime) {
        this.msgEndTime = msgEndTime;
    }
}
