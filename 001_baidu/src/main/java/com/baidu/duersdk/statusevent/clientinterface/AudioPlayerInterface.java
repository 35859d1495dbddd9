/*
 * Declares the playback callbacks an audio player implementation receives: start, nearly finished,
 * periodic progress, finish and stop. Each callback carries the event, the player's current status
 * and a StatusEventLisener for reporting the result back.
 */
package com.baidu.duersdk.statusevent.clientinterface;

import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.model.event.AudioPlayerEvent;
import com.baidu.duersdk.statusevent.model.status.AudioPlayerStatus;

public interface AudioPlayerInterface  extends CommonBotInterface {

    void playBackStarted(AudioPlayerEvent event, AudioPlayerStatus playerStatus, StatusEventLisener lisener);

    void playbackNearlyFinished(AudioPlayerEvent event, AudioPlayerStatus playerStatus, StatusEventLisener lisener);

    void progressReportIntervalElapsed(AudioPlayerEvent event, AudioPlayerStatus playerStatus, StatusEventLisener lisener);

    void playbackFinished(AudioPlayerEvent event, AudioPlayerStatus playerStatus, StatusEventLisener lisener);

    void playbackStopped(AudioPlayerEvent event, AudioPlayerStatus playerStatus, StatusEventLisener lisener);
}
