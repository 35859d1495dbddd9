/*
 * Holds the start and first-data times of one TTS synthesis; TtsStatisticsUtil.uploadLog111
 * subtracts them to report synthesis latency.
 */
package com.baidu.duersdk.tts.statistics;

public class LogInfoT111 {

    /**
     * TTS开始合成时间
     */
    private long ttsStartTime = 0;
    /**
     * TTS返回第一个数据的时间
     */
    private long ttsFirstDataTime = 0;

    /**
     * Zeroes both times, so an upload right after a reset reports 0.
     */
    public void reSetInfo() {
        setTtsStartTime(0);
        setTtsFirstDataTime(0);
    }

    public long getTtsStartTime() {
        return ttsStartTime;
    }

    public void setTtsStartTime(long ttsStartTime) {
        this.ttsStartTime = ttsStartTime;
    }

    public long getTtsFirstDataTime() {
        return ttsFirstDataTime;
    }

    public void setTtsFirstDataTime(long ttsFirstDataTime) {
        this.ttsFirstDataTime = ttsFirstDataTime;

    }
}
