/*
 * Holds the speech synthesizer's status with the same three fields as AudioPlayerStatus and
 * renders them as a flat JSON object.
 */
package com.baidu.duersdk.statusevent.model.status;

import org.json.JSONObject;

public class SpeechSynthesizerStatus extends BaseStatus {

    private String token = "";
    private String offsetMs = "";
    /**
     * Unlike AudioPlayerStatus, activity defaults to an empty string, so a status never set
     * reports an empty player_activity.
     */
    private String playerActivity = "";

    @Override
    public JSONObject getJson() {
        // The keys match AudioPlayerStatus exactly, so both statuses produce the same JSON shape.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("offset_ms", offsetMs);
            jsonObject.put("player_activity", playerActivity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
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

    public String getPlayerActivity() {
        return playerActivity;
    }

    public void setPlayerActivity(String playerActivity) {
        this.playerActivity = playerActivity;
    }
}
