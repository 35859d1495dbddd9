/*
 * Reports alert lifecycle changes to the server. Each of the eight event methods stamps the
 * caller's AlertEvent with the "Alerts" namespace and its own event name. It then records the
 * AlertStatus JSON in the DeviceSession singleton and passes the event with the listener to
 * UploadUtil.sendToServer. The two helpers at the bottom hold the shared storing and sending
 * steps, and all eight methods go through them.
 */
package com.baidu.duersdk.statusevent.clientimpl;

import com.baidu.duersdk.statusevent.DeviceSession;
import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.clientinterface.AlertsInterface;
import com.baidu.duersdk.statusevent.model.event.AlertEvent;
import com.baidu.duersdk.statusevent.model.event.BaseEvent;
import com.baidu.duersdk.statusevent.model.status.AlertStatus;
import com.baidu.duersdk.statusevent.model.status.BaseStatus;
import com.baidu.duersdk.statusevent.util.UploadUtil;

public class AlertsImpl implements AlertsInterface {
    @Override
    public void setAlertSucceeded(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        // Both header fields are written onto the caller's own object, so any namespace or name it
        // already held is replaced; the same happens in every method below.
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("SetAlertSucceeded");
        // The status is stored before the event is sent, so the session already holds it when the
        // upload starts; a null status throws NullPointerException here, before anything is sent.
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void setAlertFailed(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("SetAlertFailed");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void deleteAlertSucceeded(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("DeleteAlertSucceeded");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void deleteAlertfailed(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("DeleteAlertFailed");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void alertStarted(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("AlertStarted");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void alertStopped(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("AlertStopped");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void alertEnteredForeground(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("AlertEnteredForeground");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void alertEnteredBackground(AlertEvent request, AlertStatus status, StatusEventLisener lisener) {
        request.setHeaderNameSpace("Alerts");
        request.setHeaderName("AlertEnteredBackground");
        saveBotStatus(status);
        uploadBotEvent(request, lisener);
    }

    @Override
    public void uploadBotEvent(BaseEvent request, StatusEventLisener lisener) {
        // Sending is delegated entirely, and this class adds no retry or error handling of its
        // own.
        UploadUtil.sendToServer(request, lisener);
    }

    @Override
    public void saveBotStatus(BaseStatus status) {
        // Every alert method stores under this one "Alerts" key, whichever event was sent.
        DeviceSession.getInstance().saveStatus("Alerts", status.getJson());
    }
}
