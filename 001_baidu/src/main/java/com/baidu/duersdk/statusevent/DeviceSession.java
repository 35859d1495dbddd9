/*
 * Caches, in one process-wide instance, the device's declared interface set and the latest status
 * JSON for each ability. Status entries are saved by ability name and merged into one object on
 * request. The instance is created once through double-checked locking on a volatile field; the
 * map itself has no synchronization.
 */
package com.baidu.duersdk.statusevent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态同步，各个状态集合体
 */
public class DeviceSession {
    /**
     * Volatile, so a thread that sees a non-null instance outside the lock also sees a fully built
     * object.
     */
    static volatile DeviceSession instance;

    /**
     * Keyed by ability name; a later save for the same name replaces the earlier status.
     */
    private HashMap<String, JSONObject> deviceStatusMap = new HashMap<String, JSONObject>();
    /**
     * Set by NullStatusEventImpl.setDeviceInterface; null until that runs with a non-empty array.
     */
    private JSONObject deviceInterfaceJson;//如：{"AudioPlayer":{},"Alerts":{}}

    public static DeviceSession getInstance() {
        if (instance != null)
            return instance;
        synchronized (DeviceSession.class) {
            if (instance == null) {
                instance = new DeviceSession();
            }
        }
        return instance;
    }

    /**客户端支持的控件**/
    public JSONObject getDeviceInterfaceJson() {
        return deviceInterfaceJson;
    }

    public void setDeviceInterfaceJson(JSONObject deviceInterfaceJson) {
        this.deviceInterfaceJson = deviceInterfaceJson;
    }

    /**清楚状态缓存**/
    public void clearMap(){
        if(null != deviceStatusMap){
            deviceStatusMap.clear();
        }
    }

    /**缓存状态信息**/
    public void saveStatus(String abilityName, JSONObject statusJson){
        // An empty name or null status is ignored and leaves any previous entry in place.
        if(!TextUtils.isEmpty(abilityName) && statusJson != null){
            deviceStatusMap.put(abilityName, statusJson);
        }
    }

    /**获取设备当前状态**/
    public JSONObject getDeviceStatus() {
        // Builds a new top-level object on each call, e.g. {"Speaker":{...},"Alerts":{...}}; an
        // empty map gives {}.
        Iterator<Map.Entry<String, JSONObject>> iter = deviceStatusMap.entrySet().iterator();
        JSONObject deviceStatus = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, JSONObject> entry = iter.next();
            String key = entry.getKey();
            JSONObject value = entry.getValue();
            try {
                deviceStatus.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceStatus;
    }
}
