/*
 * Builds the JSON for an alert event, with a header from the fields inherited from BaseEvent and a
 * payload holding only the alert token.
 */
package com.baidu.duersdk.statusevent.model.event;

import org.json.JSONObject;

public class AlertEvent extends BaseEvent {

    private String token = "";

    @Override
    public JSONObject getJson() {
        JSONObject eventJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();
        try {
            headerJson.put("namespace", headerNameSpace);
            headerJson.put("name", headerName);
            headerJson.put("message_id", messageId);

            // When setToken was never called, the payload still carries a token key holding the
            // empty-string default, so the payload object is present even for a fresh event.
            payloadJson.put("token", token);

            eventJson.put("header", headerJson);
            eventJson.put("payload", payloadJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventJson;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
