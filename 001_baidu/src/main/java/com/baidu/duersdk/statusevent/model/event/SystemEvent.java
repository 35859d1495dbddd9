/*
 * Builds the JSON for a system event carrying an optional bot id and action. Unlike the other
 * events, the payload is optional: only non-empty fields are written, and the whole payload is
 * left out when neither is set.
 */
package com.baidu.duersdk.statusevent.model.event;

import android.text.TextUtils;

import org.json.JSONObject;

public class SystemEvent extends BaseEvent {

    String botId = "";
    String action = "";

    @Override
    public JSONObject getJson() {
        JSONObject eventJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();
        try {
            headerJson.put("namespace", headerNameSpace);
            headerJson.put("name", headerName);
            headerJson.put("message_id", messageId);

            eventJson.put("header", headerJson);

            // TextUtils.isEmpty treats null and zero length alike, so a bot id set to null is
            // skipped rather than written.
            if (!TextUtils.isEmpty(botId)) {
                payloadJson.put("id", botId);
            }

            if (!TextUtils.isEmpty(action)) {
                payloadJson.put("action", action);
            }

            // Example: with only setAction("ADD") the payload is {"action":"ADD"}; with both
            // fields empty the event holds just the header.
            if (payloadJson.length() != 0) {
                eventJson.put("payload", payloadJson);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventJson;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
