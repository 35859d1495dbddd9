/*
 * Process-wide singleton that owns the lazily built Volley request queue and fills in outgoing
 * request headers. The Robot*Request classes call one of the three hostAddHeader methods from
 * their getHeaders, passing their own header map and the URL's host. Each of these methods writes
 * the cookie, user agent, app id and app key into that map, and the string and JSON variants also
 * set a JSON Content-Type. NewAbstractRequester adds requests to the queue from getRequestQueue
 * and cancels them by tag through onCancel.
 */
package com.baidu.robot.framework.network.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.baidu.duersdk.DuerSDKImpl;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class HttpManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile HttpManager mInstance = null;
    private RequestQueue requestQueue;

    private static final String USER_AGENT  = "User-Agent";
    private static final String APP_ID      = "appid";
    private static final String APP_KEY     = "appkey";
    private static final String COOKIES     = "Cookie";
    private static final String CONTENT_TYPE = "Content-Type";

    public static HttpManager getInstance() {
        if(mInstance == null) {
            // The lock is the DuerSDKImpl class object, not HttpManager's. The second null check
            // inside it keeps two racing callers from each creating an instance.
            synchronized (DuerSDKImpl.class) {
                if(mInstance == null) {
                    mInstance = new HttpManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            // Built on first use from the SDK's stored context, so DuerSDKImpl must already hold a
            // context by then. Synchronized keeps concurrent first calls to a single queue.
            requestQueue = Volley.newRequestQueue(DuerSDKImpl.getInstance().getmContext());
        }
        return requestQueue;
    }

    public void onErrorResponse(BaseResponse response, VolleyError error) {

    }

    /**
     * Cancels the requests carrying the given tag. Before any request was queued there is
     * nothing to cancel.
     */
    public void onCancel(Object tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void hostAddHeaderStringReq(final Map<String, String> headers, final String host){
        addHeader(headers, host);
        headers.put(CONTENT_TYPE, "application/json");
    }
    public void hostAddHeaderJsonReq(final Map<String, String> headers, final String host){
        addHeader(headers, host);
        headers.put(CONTENT_TYPE, "application/json");
    }
    public void hostAddHeaderFormReq(final Map<String, String> headers, final String host){
        addHeader(headers, host);
    }

    /**
     * Writes into the caller's map. A host ending in ".baidu.com" gets a Cookie of the form
     * "BDUSS=<token>;" from the SDK login, but only when the token is non-empty. Every other host,
     * including a bare "baidu.com", gets whatever cookie string the WebView CookieManager holds
     * for it.
     */
    private void addHeader(final Map<String, String> headers, final String host) {
        try {
            if(!TextUtils.isEmpty(host)){
                if(host.endsWith(".baidu.com")){
                    if(!TextUtils.isEmpty(DuerSDKImpl.getLogin().getBduss())){
                        headers.put(COOKIES, "BDUSS=" + DuerSDKImpl.getLogin().getBduss() + ";");
                    }
                } else {
                    String cookieStr = CookieManager.getInstance().getCookie(host);
                    if(!TextUtils.isEmpty(cookieStr)){
                        headers.put(COOKIES, cookieStr);
                    }
                }
            }

            String userAgent = DuerSDKImpl.getSdkConfig().getExtendUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                headers.put(USER_AGENT, userAgent);
            }

            // App id and app key are put without the emptiness check the user agent gets.
            headers.put(APP_ID, DuerSDKImpl.getSdkConfig().getAppId());
            headers.put(APP_KEY, DuerSDKImpl.getSdkConfig().getAppKey());
        } catch (Exception e) {
            // A failure such as a missing SDK config is printed and swallowed, so the map may hold
            // only the headers written before it.
            e.printStackTrace();
        }

    }

}
