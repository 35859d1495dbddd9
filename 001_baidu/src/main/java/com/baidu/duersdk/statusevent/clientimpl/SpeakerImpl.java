/*
 * Reports speaker mute and volume changes. Both event methods stamp the SpeakerEvent with the
 * "Speaker" namespace and an event name. They then store the SpeakerStatus JSON in DeviceSession
 * under "Speaker" and send the event with the listener through UploadUtil.
 */
package com.baidu.duersdk.statusevent.clientimpl;

import com.baidu.duersdk.statusevent.DeviceSession;
import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.clientinterface.SpeakerInterface;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.event.SpeakerEvent;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;
import com.baidu.duersdk.statusevent.model.status.SpeakerStatus;
import com.baidu.duersdk.statusevent.util.UploadUtil;

public class SpeakerImpl implements SpeakerInterface {

    @Override
    public void muteChanged(SpeakerEvent request, SpeakerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Speaker");
        request.setHeaderName("MuteChanged");
        // Saving comes first, so a null status throws here and the event is never uploaded.
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void volumeChanged(SpeakerEvent request, SpeakerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Speaker");
        request.setHeaderName("VolumeChanged");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void uploadBotEvent(BaseEvent request, StatusEventLisener lisener) {
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void saveBotStatus(BaseStatus status) {
        // Mute and volume events both write to this one key.
        DeviceSession.getInstance().saveStatus("Speaker", status.getJson());
    }
}
