/*
 * Builds and sends bot-control events in the "System" namespace. Each method creates a new
 * SystemEvent, fills in its header and any bot id or action passed in, and hands it to UploadUtil.
 * Unlike the other status-event classes, nothing is stored in DeviceSession.
 */
package com.baidu.duersdk.statusevent.clientimpl;

import android.content.Context;

import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.clientinterface.SystemInterface;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.event.SystemEvent;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;
import com.baidu.duersdk.statusevent.util.UploadUtil;

public class SystemImpl implements SystemInterface {

    public SystemImpl(Context context) {

    }

    @Override
    public void openBot(String botId, StatusEventLisener lisener) {
        // A fresh event is made on each call, so nothing from an earlier call carries over and no
        // caller object is changed.
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setHeaderNameSpace("System");
        systemEvent.setHeaderName("OpenBot");
        systemEvent.setBotId(botId);
        uploadBotEvent(systemEvent, lisener);
    }

    @Override
    public void closeBot(StatusEventLisener lisener) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setHeaderNameSpace("System");
        systemEvent.setHeaderName("CloseBot");
        uploadBotEvent(systemEvent, lisener);
    }

    @Override
    public void switchActBot(String action, String registerBotId, StatusEventLisener lisener) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setHeaderNameSpace("System");
        systemEvent.setHeaderName("SwitchActBot");
        // The bot id sent is the registerBotId argument, and the action is copied as given with no
        // check.
        systemEvent.setBotId(registerBotId);
        systemEvent.setAction(action);
        uploadBotEvent(systemEvent, lisener);
    }

    @Override
    public void killBot(StatusEventLisener lisener) {
        SystemEvent systemEvent = new SystemEvent();
        systemEvent.setHeaderNameSpace("System");
        systemEvent.setHeaderName("KillAll");
        systemEvent.setMessageId("messageId");
        uploadBotEvent(systemEvent, lisener);
    }

    @Override
    public void uploadBotEvent(BaseEvent request, StatusEventLisener lisener) {
        // Every method here routes through this helper, so changing how system events are sent
        // needs only this one place.
        UploadUtil.sendToServer(request, lisener);
    }

    // System events carry no status to keep
    @Override
    public void saveBotStatus(BaseStatus status) {

    }
}
