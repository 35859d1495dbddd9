/*
 * Implements SpecAbilityInterface with no behaviour. The constructor, startAppDetect and destory
 * do nothing, and isEnableAppDetect and isAvailable both return false.
 */
package com.baidu.duersdk.specability;

import android.content.Context;

import org.json.JSONObject;

public class NullSpecAbilityImpl implements SpecAbilityInterface {

    public NullSpecAbilityImpl(Context context){

    }

    @Override
    public boolean isEnableAppDetect() {
        return false;
    }

    @Override
    public void startAppDetect(Context context, JSONObject jSONObject) {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
