/*
 * Device interface that reports each step of an alert's life: setting it, deleting it, starting,
 * stopping, and moving to the foreground or background. These sit on top of CommonBotInterface's
 * generic event upload and status save.
 */
package com.baidu.duersdk.statusevent.clientinterface;

import com.baidu.duersdk.statusevent.StatusEventLisener;
import com.baidu.duersdk.statusevent.model.event.AlertEvent;
import com.baidu.duersdk.statusevent.model.status.AlertStatus;

/**
 * Every callback takes the alert event, the current alerts status and the listener, in that order.
 */
public interface AlertsInterface extends CommonBotInterface {

    /**
     * Success and failure are separate calls. The listener learns only whether the upload itself
     * went through.
     */
    void setAlertSucceeded(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void setAlertFailed(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void deleteAlertSucceeded(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void deleteAlertfailed(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void alertStarted(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void alertStopped(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void alertEnteredForeground(AlertEvent event, AlertStatus status, StatusEventLisener lisener);

    void alertEnteredBackground(AlertEvent event, AlertStatus status, StatusEventLisener lisener);
}
