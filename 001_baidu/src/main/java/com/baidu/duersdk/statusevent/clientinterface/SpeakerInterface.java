/*
 * Declares the speaker callbacks for volume and mute changes, each taking the SpeakerEvent, the
 * speaker's current status and a listener for the result.
 */
package com.baidu.duersdk.statusevent.clientinterface;

import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.model.event.SpeakerEvent;
import com.baidu.duersdk.statusevent.model.status.SpeakerStatus;

public interface SpeakerInterface  extends CommonBotInterface{

    void volumeChanged(SpeakerEvent event, SpeakerStatus speakerStatus, StatusEventLisener lisener);

    void muteChanged(SpeakerEvent event, SpeakerStatus speakerStatus, StatusEventLisener lisener);

}
