package com.baidu.duersdk.statusevent.clientinterface;

import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;

/**
 * What every device interface does: send an event, keep a status.
 */
public interface CommonBotInterface {
    void uploadBotEvent(BaseEvent request, StatusEventLisener lisener);

    void saveBotStatus(BaseStatus status);
}
