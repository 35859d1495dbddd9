/*
 * Builds the JSON for a speaker event whose payload carries only the volume level.
 */
package com.baidu.duersdk.statusevent.model.event;

import org.json.JSONObject;

public class SpeakerEvent extends BaseEvent {
    private int volume=0;

    @Override
    public JSONObject getJson() {
        JSONObject eventJson = new JSONObject();
        JSONObject headerJson = new JSONObject();
        JSONObject payloadJson = new JSONObject();
        try {
            headerJson.put("namespace", headerNameSpace);
            headerJson.put("name", headerName);
            headerJson.put("message_id", messageId);

            // The int volume is written as a JSON number: setVolume(35) gives payload
            // {"volume":35}, and a volume never set sends 0.
            payloadJson.put("volume", volume);

            eventJson.put("header", headerJson);
            eventJson.put("payload", payloadJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventJson;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
