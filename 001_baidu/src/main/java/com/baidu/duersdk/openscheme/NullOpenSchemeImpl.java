/*
 * A do-nothing OpenSchemeInterface: openScheme and destory ignore their arguments, and isAvailable
 * always returns false.
 */
package com.baidu.duersdk.openscheme;

import android.content.Context;

import org.json.JSONObject;

public class NullOpenSchemeImpl implements OpenSchemeInterface {
    public NullOpenSchemeImpl(Context context) {
    }

    @Override
    public void openScheme(android.content.Context context, JSONObject openJson) {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
