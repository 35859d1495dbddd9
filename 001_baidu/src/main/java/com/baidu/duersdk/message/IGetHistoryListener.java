package com.baidu.duersdk.message;

import com.baidu.duersdk.datas.DuerMessage;

import java.util.List;

/**
 * One page of history, oldest first; null when nothing could be read.
 */
public interface IGetHistoryListener {
    void onGetHistoryResult(List<DuerMessage> messages);
}
