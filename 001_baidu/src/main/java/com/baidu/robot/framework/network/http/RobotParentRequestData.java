/*
 * Holds the URL, query and form parameters, headers and an optional JSON or raw body for one HTTP
 * request. addGetParam and addPostParam fill two maps. params2String turns either map into an
 * encoded key=value&... string; toString picks the map by method, and getUrl appends the GET
 * string to the base url. clearUrl empties both maps and the url so the object can be refilled.
 */
package com.baidu.robot.framework.network.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 参数数据封装
 */
public class RobotParentRequestData extends HttpRequestData {
    /**
     * Form parameters for POST. setPostParams swaps in a whole new map, and later addPostParam
     * calls write into that map.
     */
    private Map<String, String> postParams = new HashMap<String, String>();
    private Map<String, String> getParams = new HashMap<String, String>();
    private JSONObject jsonObject;
    private byte[] body;
    private String formBody;
    private Map<String, OurHeader> headers = new HashMap<String, OurHeader>();

    public Map<String, OurHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, OurHeader> headers) {
        this.headers = headers;
    }

    public void addHeader(String headKey, OurHeader headValue) {
        headers.put(headKey, headValue);
    }

    public String getFormBody() {
        return formBody;
    }

    public void setFormBody(String formBody) {
        this.formBody = formBody;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public Map<String, String> getGetParams() {
        return getParams;
    }

    public void setGetParams(Map<String, String> getParams) {
        this.getParams = getParams;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, which a HashMap does not fix.
     * Values are URL-encoded with the inherited encode charset name; a null or empty value, or a
     * failed encoding, leaves just "key=". Null keys are skipped, and a null map gives an empty
     * string.
     */
    public String params2String(Map<String, String> params) {
        if (params != null) {
            StringBuffer temp = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if (key != null) {
                    String value = params.get(key);
                    temp.append(key);
                    temp.append('=');
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            temp.append(URLEncoder.encode(value, encode));
                        }
                    } catch (UnsupportedEncodingException e) {
                        temp.append("");
                    }
                    temp.append('&');
                }
            }

            // Drops the '&' left after the last pair; an empty map leaves the buffer empty, so
            // nothing is removed.
            if (temp.length() > 1) {
                temp.deleteCharAt(temp.length() - 1);
            }

            return temp.toString();
        }

        return "";
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * The call is ignored when either argument is null.
     */
    public void addPostParam(String paramName, String paramValue) {
        if (paramName != null && paramValue != null) {
            postParams.put(paramName, paramValue);
        }
    }

    public void addGetParam(String paramName, String paramValue) {
        if (paramName != null && paramValue != null) {
            getParams.put(paramName, paramValue);
        }
    }

    public RobotParentRequestData(String url) {
        this.setUrl(url);
    }

    @Override
    public String toString(boolean isPostRequest) {
        return isPostRequest ? params2String(postParams) : params2String(getParams);
    }

    @Override
    public String getUrl() {
        // Query text is added only when there are GET parameters and isAppUrl() is true. For
        // example "/p?x=1" with {a: "b c"} becomes "/p?x=1&a=b+c"; without a '?' the separator is
        // '?' instead.
        String realUrl = url;
        if (getParams.size() > 0 && isAppUrl()) {
            if (realUrl.indexOf('?') > 0) {
                realUrl += "&";
            } else {
                realUrl += "?";
            }

            realUrl += params2String(getParams);
        }
        return realUrl;
    }

    public void clearUrl() {
        postParams.clear();
        getParams.clear();
        url = "";
    }

    public JSONObject getJsonObject() {
        // When none was set it returns a fresh empty object that is not stored, so changes made to
        // it are lost.
        return jsonObject == null ? new JSONObject() : jsonObject;
    }
}
