/*
 * Module contract for app detection: report whether it is enabled, and start it with a context and
 * JSON parameters.
 */
package com.baidu.duersdk.specability;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;

import org.json.JSONObject;

public interface SpecAbilityInterface extends CommonInterface {
    boolean isEnableAppDetect();

    void startAppDetect(Context context, JSONObject jSONObject);
}
