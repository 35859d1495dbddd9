/*
 * Volley string request that sends its own raw body and builds headers the same way as
 * RobotStringRequest. It takes host headers from HttpManager's JSON-request variant instead. A
 * Content-Type in the built header map overrides the superclass's body content type.
 */
package com.baidu.robot.framework.network.http;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.baidu.robot.thirdparty.volleyBd.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request whose host headers come from the JSON request header set.
 */
public class RobotWebHttpRequest extends StringRequest {

    /**
     * getBody returns only this field, null until setBody is called.
     */
    private byte[] body;

    @Override
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public RobotWebHttpRequest(int method,
            String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
            Map<String, OurHeader> headers, int timeOut) {
        super(method, url, listener, errorListener);
        this.timeOut = timeOut;
        this.tempHeaders = headers;
    }

    @Override
    public String getBodyContentType() {
        // Reads the map that getHeaders rebuilds, so the result reflects the last header build. An
        // empty or absent Content-Type falls back to the superclass value.
        String ret = super.getBodyContentType();

        if (this.headers != null) {
            String tmp = headers.get("Content-Type");
            if (!TextUtils.isEmpty(tmp)) {
                ret = tmp;
            }
        }

        return ret;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            headers.clear();
        }

        if (!TextUtils.isEmpty(getUrl())) {
            String hostName = Uri.parse(getUrl()).getHost();
            if (!TextUtils.isEmpty(hostName)) {
                // Same host step as the string request, but through hostAddHeaderJsonReq.
                HttpManager.getInstance().hostAddHeaderJsonReq(headers, hostName);
            }
        }

        // Same merge as RobotStringRequest: replacing entries overwrite, others append after ';'
        // for Cookie or a space otherwise, and the result is trimmed.
        for (Map.Entry<String, OurHeader> entry : tempHeaders.entrySet()) {
            String key = entry.getKey();
            OurHeader ourHeader = entry.getValue();
            String oldHeader = headers.get(key);
            if (oldHeader == null) {
                oldHeader = "";
            }
            if (!ourHeader.isReplace) {
                if ("Cookie".equals(key)) {
                    oldHeader += ";";
                } else {
                    oldHeader += " ";
                }
                oldHeader += ourHeader.value;
            } else {
                oldHeader = ourHeader.value;
            }
            headers.put(key, oldHeader.trim());
        }
        return headers;
    }

}
