/*
 * StringRequest that sends a caller-supplied byte body as JSON and builds its headers at send
 * time. getHeaders clears the header map and lets HttpManager add the cookie, user agent, app id,
 * app key and a JSON Content-Type for the URL's host. It then merges the per-request entries of
 * tempHeaders on top. NewAbstractRequester uses the constructor that takes headers and a timeout,
 * then calls setBody.
 */
package com.baidu.robot.framework.network.http;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.baidu.robot.thirdparty.volleyBd.toolbox.StringRequest;

import java.util.Map;

public class RobotBodyRequest extends StringRequest {

    /**
     * Raw bytes returned unchanged by getBody; null unless setBody was called.
     */
    private byte[] body;

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public RobotBodyRequest(int method, String url,
                        Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public RobotBodyRequest(int method, String url,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener, int timeOut) {
        super(method, url, listener, errorListener);
        this.timeOut = timeOut;
    }

    /**
     * Constructor used by NewAbstractRequester. tempHeaders must be non-null before getHeaders
     * runs, since getHeaders iterates the map without a check.
     */
    public RobotBodyRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, OurHeader> tempHeaders, int timeOut) {
        super(method, url, listener, errorListener);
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

    public RobotBodyRequest(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener, int timeOut) {
        super(url, listener, errorListener);
        this.timeOut = timeOut;
    }

    public RobotBodyRequest(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        if (headers != null) {
            // Clearing first drops values put earlier through addHeadersValue or setHeaders. It
            // also means repeated calls rebuild the same result instead of appending again.
            headers.clear();
        }
        if (!TextUtils.isEmpty(getUrl())) {
            Uri uri = Uri.parse(getUrl());
            String host = uri.getHost();
            // getHost is null or empty for a URL without an authority, and then HttpManager adds
            // nothing.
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
            // A replacing entry overwrites; otherwise its value is appended after a space, or
            // after ';' for Cookie. Example: an existing User-Agent "A" plus an appended "B" gives
            // "A B". With no existing value, " B" is trimmed to "B".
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
    public void addHeadersValue(String k, String v) {
        // Ignored when no header map exists; otherwise the value lasts only until getHeaders
        // clears the map.
        if (headers != null) {
            headers.put(k, v);
        }
    }

    public void addPostValue(String k, String v) {
        if (postMap != null) {
            postMap.put(k, v);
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
