/*
 * Volley string request that carries a timeout, extra per-request headers and a POST parameter
 * map. Each header lookup rebuilds the header map: HttpManager first adds headers for the URL's
 * host, then the header map handed to the constructor is merged in. getParams exposes postMap as
 * the request's parameters.
 */
package com.baidu.robot.framework.network.http;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.baidu.robot.thirdparty.volleyBd.toolbox.StringRequest;

import java.util.Map;

public class RobotStringRequest extends StringRequest {
    public RobotStringRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Only the constructors that take a header map set tempHeaders, which getHeaders walks on
     * every call.
     */
    public RobotStringRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener,
            Map<String, OurHeader> headers, int timeOut) {
        super(method, url, listener, errorListener);
        this.timeOut = timeOut;
        this.tempHeaders = headers;
    }

    public Map<String, String> getPostMap() {
        return postMap;
    }

    @Override
    public void setPostMap(Map<String, String> postMap) {
        this.postMap = postMap;
    }

    /**
     * getHeaders clears and refills whatever map is set here, so its earlier contents do not
     * survive a header lookup.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public RobotStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, int timeOut) {
        super(url, listener, errorListener);
        this.timeOut = timeOut;
    }

    public RobotStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, Map<String, OurHeader> headers, int timeOut) {
        super(url, listener, errorListener);
        this.timeOut = timeOut;
        this.tempHeaders = headers;
    }

    public RobotStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Rebuilds the map on every call. It clears it, adds the host-specific headers, then merges
     * tempHeaders. An isReplace entry's value takes the host value's place; any other entry's
     * value is appended to the host value.
     * Cookie parts join with ';' and others with a space, e.g. "a=1" + "b=2" gives "a=1;b=2".
     * trim() removes a leading space when there was no host value, but not a leading ';'.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            headers.clear();
        }

        // Host headers are added only when the URL parses to a non-empty host; a URL without
        // scheme and host skips this step.
        if (!TextUtils.isEmpty(getUrl())) {
            String hostName = Uri.parse(getUrl()).getHost();
            if (!TextUtils.isEmpty(hostName)) {
                // Hands the live map to HttpManager's string-request variant, keyed on the host
                // name.
                HttpManager.getInstance().hostAddHeaderStringReq(headers, hostName);
            }
        }

        // Runs after the host step so entries can override or extend its values; a key the host
        // step did not set starts from an empty string.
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

    @Override
    public void addHeadersValue(String s,String v) {
        if (headers != null) {
            headers.put(s,v);
        }
    }
    /**
     * Does nothing when postMap is null; no map is created here, so one must be set with
     * setPostMap first.
     */
    public void addPostValue(String s,String v){
        if(postMap != null ){
            postMap.put(s,v);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return postMap;
    }

}
