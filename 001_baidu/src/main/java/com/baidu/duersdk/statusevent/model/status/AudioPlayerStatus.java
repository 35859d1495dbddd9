/*
 * Holds an audio player's status (track token, playback offset and activity) and renders it as a
 * flat JSON object.
 */
package com.baidu.duersdk.statusevent.model.status;

import org.json.JSONObject;

public class AudioPlayerStatus extends BaseStatus {

    String token = "";
    String offsetMs = "";
    /**
     * Activity starts as "IDLE", so a fresh status reports player_activity IDLE rather than an
     * empty value.
     */
    String playerActivity = "IDLE";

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

    @Override
    public JSONObject getJson() {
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
}
