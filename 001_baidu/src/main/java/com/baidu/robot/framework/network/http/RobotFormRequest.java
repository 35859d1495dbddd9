/*
 * JsonObjectRequest that can send a prebuilt form string instead of its JSON object. For POST it
 * declares an x-www-form-urlencoded body. getBody sends the UTF-8 bytes of the form string when
 * one is set, and otherwise the parent's body. getHeaders lets HttpManager add the cookie, user
 * agent, app id and app key for the URL's host, with no Content-Type header, then merges the
 * per-request entries of tempHeaders.
 */
package com.baidu.robot.framework.network.http;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.baidu.robot.thirdparty.volleyBd.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class RobotFormRequest extends JsonObjectRequest {

    /**
     * Preformatted form body such as "a=1&b=2". When it is null or empty, the parent's body is
     * sent instead.
     */
    private String mFormBody;

    public String getmFormBody() {
        return mFormBody;
    }

    public void setmFormBody(String mFormBody) {
        this.mFormBody = mFormBody;
    }

    public RobotFormRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, int timeOut) {
        super(method, url, jsonRequest, listener, errorListener);
        this.timeOut = timeOut;
    }

    public RobotFormRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, int timeOut, String body) {
        super(method, url, jsonRequest, listener, errorListener);
        this.timeOut = timeOut;
        this.mFormBody = body;
    }

    /**
     * Constructor used by NewAbstractRequester, and the only constructor here that assigns
     * tempHeaders, which getHeaders iterates.
     */
    public RobotFormRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, int timeOut, String body, Map<String, OurHeader> headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.timeOut = timeOut;
        this.mFormBody = body;
        this.tempHeaders = headers;
    }

    public RobotFormRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, String body) {
        super(method, url, jsonRequest, listener, errorListener);
        this.mFormBody = body;
    }

    public RobotFormRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        // Only POST switches to the form content type. GET and other methods keep the parent's
        // type even when a form body is set.
        if (getMethod() == Method.POST) {
            return "application/x-www-form-urlencoded";
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            if (!TextUtils.isEmpty(mFormBody)) {
                // UTF-8 is a charset every Java platform must support, so the encoding fallback
                // below is not expected to run.
                body = mFormBody.getBytes("utf-8");
            } else {
                body = super.getBody();
            }
        } catch (UnsupportedEncodingException uee) {
            body = super.getBody();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Unlike RobotBodyRequest, the header map is not cleared here. Entries added earlier stay
        // unless HttpManager or tempHeaders overwrite them.
        if (!TextUtils.isEmpty(getUrl())) {
            Uri uri = Uri.parse(getUrl());
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                HttpManager.getInstance().hostAddHeaderFormReq(headers, host);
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
            // after ';' for Cookie, and the result is trimmed. Example: no existing "X-A" plus an
            // appended "1" gives " 1", which is trimmed to "1".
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
}
