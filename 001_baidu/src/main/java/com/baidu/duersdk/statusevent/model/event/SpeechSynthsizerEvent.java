/*
 * Builds the JSON for a speech synthesizer event, with the same header shape as the other events
 * and a payload of token and offset.
 */
package com.baidu.duersdk.statusevent.model.event;

import org.json.JSONObject;

public class SpeechSynthsizerEvent extends BaseEvent {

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
            // The key matches AudioPlayerEvent's offset_ms, although here the field, getter and
            // setter also keep that snake_case name.
            payloadJson.put("offset_ms", offset_ms);


            eventJson.put("header", headerJson);
            eventJson.put("payload", payloadJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventJson;

    }

    /**
     * Though declared after getJson, these fields are initialised when the object is built, so an
     * unset token or offset is written as an empty string rather than dropped from the payload.
     */
    private String token="";
    private String offset_ms="";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOffset_ms() {
        return offset_ms;
    }

    public void setOffset_ms(String offset_ms) {
        this.offset_ms = offset_ms;
    }
}
