/*
 * Wraps one named status body so it serialises as a single-key JSON object keyed by the status
 * name.
 */
package com.baidu.duersdk.statusevent.model;

import org.json.JSONObject;

public class StatusModel implements ModelInterface {

    private String statusName = "";
    private JSONObject statusJson = new JSONObject();

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStatusJson(JSONObject statusJson) {
        this.statusJson = statusJson;
    }

    @Override
    public JSONObject getJson() {
        JSONObject eventJson = new JSONObject();
        try {

            // With statusName "Speaker" and body {"volume":5} the result is
            // {"Speaker":{"volume":5}}; if put throws, the trace is printed and the empty object
            // is returned.
            eventJson.put(statusName, statusJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventJson;

    }
}
