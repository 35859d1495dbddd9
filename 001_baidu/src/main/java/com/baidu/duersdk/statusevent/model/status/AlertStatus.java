/*
 * Alerts status whose JSON is always a new, empty object.
 */
package com.baidu.duersdk.statusevent.model.status;

import org.json.JSONObject;

public class AlertStatus extends BaseStatus {

    @Override
    public JSONObject getJson() {
        return new JSONObject();
    }
}
