/*
 * JsonObjectRequest that sends a JSON object with per-request headers and a timeout. getHeaders
 * lets HttpManager add the cookie, user agent, app id, app key and a JSON Content-Type for the
 * URL's host, then merges tempHeaders on top. getParams supplies this class's own postMap.
 */
package com.baidu.robot.framework.network.http;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.baidu.robot.thirdparty.volleyBd.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RobotJsonRequest extends JsonObjectRequest {

    /**
     * Starts as an empty map, so getParams returns null only if setPostMap was given null.
     */
    private Map<String, String> postMap = new HashMap<String, String>();
    
    public RobotJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener){
        super(method,url,jsonRequest,listener,errorListener);
    }
    
    public RobotJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,int timeOut){
        
        super(method,url,jsonRequest,listener,errorListener);
        this.timeOut = timeOut;
    }

    /**
     * Constructor used by NewAbstractRequester. getHeaders needs tempHeaders to be non-null, and
     * this is the only constructor here that assigns it.
     */
    public RobotJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, OurHeader> tempHeaders, int timeOut) {

        super(method, url, jsonRequest, listener, errorListener);
        this.timeOut = timeOut;
        this.tempHeaders = tempHeaders;

    }

    public Map<String, String> getPostMap() {
        return postMap;
    }

    @Override
    public void setPostMap(Map<String, String> postMap) {
        this.postMap = postMap;
    }

    public void setHeaders(Map<String, String> headers){
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // The header map is not cleared first, so earlier entries persist across calls except
        // those that HttpManager or tempHeaders rewrite.
        if (!TextUtils.isEmpty(getUrl())) {
            Uri uri = Uri.parse(getUrl());
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                HttpManager.getInstance().hostAddHeaderJsonReq(headers, host);
            }
        }

        for (Map.Entry<String, OurHeader> entry : tempHeaders.entrySet()) {
            String key = entry.getKey();
            OurHeader ourHeader = entry.getValue();
            String oldHeader = headers.get(key);
            if (oldHeader == null) {
                oldHeader = "";
            }
            // A replacing entry overwrites; otherwise the value is appended after a space, or
            // after ';' for Cookie, and trimmed. Example: an existing Cookie "a=1" plus an
            // appended "b=2" gives "a=1;b=2".
            if (ourHeader.isReplace) {
                oldHeader = ourHeader.value;
            } else {
                String mid = " ";
                if ("Cookie".equals(key)) {
                    mid = ";";
                }
                oldHeader += mid + ourHeader.value;
            }
            headers.put(key, oldHeader.trim());
        }

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return postMap;
    }

    @Override
    protected NetworkResponse getFakeNetworkResponse() {
        return null;
    }
}
