/*
 * Lets a generic bot send any prepared BaseEvent through UploadUtil and keep its status JSON in
 * DeviceSession. It sets no header fields, so the event goes out with whatever namespace and name
 * the caller gave it.
 */
package com.baidu.duersdk.statusevent.clientimpl;

import com.baidu.duersdk.statusevent.DeviceSession;
import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.clientinterface.CommonBotInterface;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;
import com.baidu.duersdk.statusevent.util.UploadUtil;

public class CustomImpl implements CommonBotInterface {

    @Override
    public void uploadBotEvent(BaseEvent request, StatusEventLisener lisener) {
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void saveBotStatus(BaseStatus status) {
        // Writes under the "AudioPlayer" key, the same one AudioPlayerImpl uses.
        DeviceSession.getInstance().saveStatus("AudioPlayer", status.getJson());
    }
}
