/*
 * Builds the JSON for an audio player event, pairing the shared header fields with a payload of
 * the track token and playback offset.
 */
package com.baidu.duersdk.statusevent.model.event;

import org.json.JSONObject;

public class AudioPlayerEvent extends BaseEvent {
    private String token = "";
    /**
     * The offset is kept as a string, so it is written as a JSON string rather than a number, and
     * callers must format the milliseconds themselves.
     */
    private String offsetMs = "";
    @Override
    public JSONObject getJson() {
        JSONObject eventJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();
        try {
            headerJson.put("namespace", headerNameSpace);
            headerJson.put("name", headerName);
            headerJson.put("message_id", messageId);

            payloadJson.put("token", token);
            // The output key is the snake_case text offset_ms, not the camel-case field name, so
            // renaming the field does not change the JSON.
            payloadJson.put("offset_ms", offsetMs);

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

    public String getOffsetMs() {
        return offsetMs;
    }

    public void setOffsetMs(String offsetMs) {
        this.offsetMs = offsetMs;
    }
}
