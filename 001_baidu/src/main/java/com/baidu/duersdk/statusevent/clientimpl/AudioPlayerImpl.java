/*
 * Reports audio playback progress to the server. Each of the five event methods stamps the
 * AudioPlayerEvent with the "AudioPlayer" namespace and an event name. It then stores the
 * AudioPlayerStatus JSON in the DeviceSession singleton under "AudioPlayer" and sends the event
 * through UploadUtil. The first three methods make those two calls directly, while the last two go
 * through the class's own helpers, which do the same work.
 */
package com.baidu.duersdk.statusevent.clientimpl;

import com.baidu.duersdk.statusevent.DeviceSession;
import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.clientinterface.AudioPlayerInterface;
import com.baidu.duersdk.statusevent.model.event.AudioPlayerEvent;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.status.AudioPlayerStatus;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;
import com.baidu.duersdk.statusevent.util.UploadUtil;

public class AudioPlayerImpl implements AudioPlayerInterface {

    @Override
    public void playBackStarted(AudioPlayerEvent request, AudioPlayerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("AudioPlayer");
        request.setHeaderName("PlaybackStarted");
        // This is called directly rather than through saveBotStatus, so a subclass overriding the
        // helpers would change playbackFinished and progressReportIntervalElapsed but not the
        // three methods written this way.
        DeviceSession.getInstance().saveStatus("AudioPlayer", status.getJson());
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void playbackStopped(AudioPlayerEvent request, AudioPlayerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("AudioPlayer");
        request.setHeaderName("PlaybackStopped");
        DeviceSession.getInstance().saveStatus("AudioPlayer", status.getJson());
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void playbackNearlyFinished(AudioPlayerEvent request, AudioPlayerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("AudioPlayer");
        request.setHeaderName("PlaybackNearlyFinished");
        DeviceSession.getInstance().saveStatus("AudioPlayer", status.getJson());
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void playbackFinished(AudioPlayerEvent request, AudioPlayerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("AudioPlayer");
        request.setHeaderName("PlaybackFinished");
        // The status is saved before the upload, so a null status fails here with
        // NullPointerException and nothing is sent.
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void progressReportIntervalElapsed(AudioPlayerEvent request, AudioPlayerStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("AudioPlayer");
        request.setHeaderName("ProgressReportIntervalElapsed");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void uploadBotEvent(BaseEvent request, StatusEventLisener lisener) {
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void saveBotStatus(BaseStatus status) {
        // This is the same key the direct calls above use, so both paths write to one session
        // entry.
        DeviceSession.getInstance().saveStatus("AudioPlayer", status.getJson());
    }
}
