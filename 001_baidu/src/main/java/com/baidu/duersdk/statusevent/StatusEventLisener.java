package com.baidu.duersdk.statusevent;

/**
 * Outcome of one status or event upload: 0 sent, -1 failed.
 */
public interface StatusEventLisener {
    void onResult(int code);
}
