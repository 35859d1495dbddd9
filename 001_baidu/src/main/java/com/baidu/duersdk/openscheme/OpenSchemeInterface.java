/*
 * Module contract that opens a target described by a JSON object.
 */
package com.baidu.duersdk.openscheme;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;

import org.json.JSONObject;

public interface OpenSchemeInterface extends CommonInterface {
    void openScheme(Context context, JSONObject openJson);
}
