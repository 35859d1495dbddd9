package com.baidu.duersdk.statusevent.model;

import org.json.JSONObject;

/**
 * Anything that is sent as JSON.
 */
public interface ModelInterface {
    JSONObject getJson();
}
