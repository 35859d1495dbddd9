package com.baidu.robot.thirdparty.volleyBd.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.baidu.robot.framework.network.http.OurHeader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley's JsonObjectRequest with the members the robot requests build on: a timeout in ms (one
 * try), the header maps and the post map.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
    protected int timeOut = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    protected Map<String, OurHeader> tempHeaders = new HashMap<String, OurHeader>();
    protected Map<String, String> headers = new HashMap<String, String>();
    protected Map<String, String> postMap;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setPostMap(Map<String, String> postMap) {
        this.postMap = postMap;
    }

    protected NetworkResponse getFakeNetworkResponse() {
        return null;
    }

    /**
     * The timeout is applied when the request is queued.
     */
    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
        return super.setRequestQueue(requestQueue);
    }
}
