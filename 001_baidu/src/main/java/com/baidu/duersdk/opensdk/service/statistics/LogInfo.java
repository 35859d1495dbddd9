/*
 * Holds the record kept for one message: a speech id, the speech start and end times, the message
 * send and receive times, a log id and a status, each with a getter and a setter. The constructor
 * and reSetInfo both start every string as "" and every time as 0, so a cleared record looks the
 * same as a new one.
 */
package com.baidu.duersdk.opensdk.service.statistics;

/**
 * 消息的记录信息类
 **/
public class LogInfo {
    private String speechId;
    private long speechStartTime;
    private long speechEndTime;
    private long mesgSendTime;
    private long mesgReceiveTime;
    private String mesgLogId;
    private String mesgStatus;

    public LogInfo() {
        speechId = "";
        speechStartTime = 0;
        speechEndTime = 0;
        mesgSendTime = 0;
        mesgReceiveTime = 0;
        mesgLogId = "";
        mesgStatus = "";
    }

    /**
     * Goes through the setters to restore the constructor's values, so one instance can be cleared
     * and filled again instead of being replaced.
     */
    public void reSetInfo() {
        setSpeechId("");
        setSpeechStartTime(0);
        setSpeechEndTime(0);
        setMesgSendTime(0);
        setMesgReceiveTime(0);
        setMesgLogId("");
        setMesgStatus("");
    }

    public String getSpeechId() {
        return speechId;
    }

    public void setSpeechId(String speechId) {
        this.speechId = speechId;
    }

    public long getSpeechStartTime() {
        return speechStartTime;
    }

    public void setSpeechStartTime(long speechStartTime) {
        this.speechStartTime = speechStartTime;
    }

    public long getSpeechEndTime() {
        return speechEndTime;
    }

    public void setSpeechEndTime(long speechEndTime) {
        this.speechEndTime = speechEndTime;
    }

    public long getMesgSendTime() {
        return mesgSendTime;
    }

    public void setMesgSendTime(long mesgSendTime) {
        this.mesgSendTime = mesgSendTime;
    }

    public long getMesgReceiveTime() {
        return mesgReceiveTime;
    }

    public void setMesgReceiveTime(long mesgReceiveTime) {
        this.mesgReceiveTime = mesgReceiveTime;
    }

    public String getMesgLogId() {
        return mesgLogId;
    }

    public void setMesgLogId(String mesgLogId) {
        this.mesgLogId = mesgLogId;
    }

    public String getMesgStatus() {
        return mesgStatus;
    }

    public void setMesgStatus(String mesgStatus) {
        this.mesgStatus = mesgStatus;
    }

}
