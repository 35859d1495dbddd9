package com.baidu.robot.framework.network.http;

import com.baidu.robot.framework.network.http.parser.AbstractParser;
import com.baidu.robot.framework.network.http.type.RequestType;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 网络请求，具体网路请求的步骤，子类实现
 */
public abstract class NewAbstractRequester {

    public static final String preLocal = "local://";
    public static boolean fakeTest = false;
    /**
     * Timeout in milliseconds, 30 000 by default, passed into every request built here.
     */
    protected int timeOut = 30 * 1000;
    IResponseProgressListener progressListener;
    private RequestType requestType = null; //NewRequester类型
    IResponseListener listener = null;
    protected int length = -1;
    private Response.ErrorListener errorListener;
    /** The tag of the request sent last; null until one is sent. */
    private Object sentRequestTag;

    /**
     * Cancels through HttpManager the request sent last, by the tag set in performRequest.
     */
    public void breakHttpTask(){
        cancel();
    }
    public IResponseProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(IResponseProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 初始化相关类，最后由子类实现
     */
    protected abstract RequestType setRequestType();

    /**
     * 初始化请求具体参数，参看RobotParentRequestData构造函数
     *子类实现
     */
    protected abstract RobotParentRequestData createSendData();

    /**
     *初始化json解析器，子类实现
     */
    protected abstract AbstractParser createParser();

    public void setListener(IResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The error listener must be assigned before performRequest, because each create*Request
     * method reads the field when it builds the request; on a first call it would otherwise pass
     * null. When requestTag is null, the subclass's class name becomes the tag.
     */
    public void StartRequest(IResponseListener aListener, final String requestTag) {
        this.listener = aListener;




        errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BaseResponse result = new BaseResponse();
                // Only a timeout gets its own status, 6000. Server errors, no-connection errors
                // and any other VolleyError all map to 5002.
                if (error instanceof TimeoutError) {
                    result.setStatus(6000);
                } else if (error instanceof ServerError) {
                    result.setStatus(5002);
                } else if (error instanceof NoConnectionError) {
                    result.setStatus(5002);
                } else {
                    result.setStatus(5002);
                }

                if (listener != null) {
                    listener.onRequestComplete(result);
                    // Cleared after delivery so the same listener is notified at most once per
                    // start.
                    NewAbstractRequester.this.listener = null;
                }

                // HttpManager is informed after the listener, whether or not a listener was set.
                HttpManager.getInstance().onErrorResponse(result, error);
            }

        };
        performRequest(requestTag);

    }
    public void StartRequest(IResponseListener aListener){
        StartRequest(aListener,null);
    }

    /**
     * 网络取消
     */
    private void cancel() {
        HttpManager.getInstance().onCancel(sentRequestTag);
    }

    /**
     * Maps the subclass's request type to a builder; any value outside the listed cases falls back
     * to the string request.
     */
    private Request createRequest(RequestType requestType, final AbstractParser parser, int method, RobotParentRequestData data) {
        Request request;

        switch (requestType) {
            case STRING:
                request = createStringRequest(parser, method, data);
                break;
            case JSON:
                request = createJSONRequest(parser, method, data);
                break;
            case FORM:
                request = createFormRequest(parser, method, data);
                break;
            case BODY:
                request = createBodyRequest(parser, method, data);
                break;
            case WEBHTTPREQUEST:
                request = createWebHttpRequest(parser, method, data);
                break;
            default:
                request = createStringRequest(parser, method, data);
                break;
        }
        return request;
    }

    private RobotStringRequest createStringRequest(final AbstractParser parser, int method, RobotParentRequestData data) {
        RobotStringRequest request = new RobotStringRequest(method, data.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseResponse result = parser.parser(response);
                if (listener != null) {
                    listener.onRequestComplete(result);
                    listener = null;
                }
            }
        }, errorListener, data.getHeaders(), timeOut);
        // The parameter map is attached only for POST, so a GET sends none.
        if (!data.isGet()) {
            request.setPostMap(data.getPostParams());
        }
        return request;
    }

    private RobotBodyRequest createBodyRequest(final AbstractParser parser, int method, RobotParentRequestData data) {
        RobotBodyRequest request = new RobotBodyRequest(method, data.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseResponse result = parser.parser(response);
                if (listener != null) {
                    listener.onRequestComplete(result);
                    listener = null;
                }
            }
        }, errorListener, data.getHeaders(), timeOut) ;
        // Body and web requests carry the raw bytes from data.getBody() instead of a parameter
        // map, for GET as well as POST.
        request.setBody(data.getBody());
        return request;
    }

    private RobotWebHttpRequest createWebHttpRequest(final AbstractParser parser, int method, RobotParentRequestData data) {
        RobotWebHttpRequest request = new RobotWebHttpRequest(method, data.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseResponse result = parser.parser(response);
                if (listener != null) {
                    listener.onRequestComplete(result);
                    listener = null;
                }
            }
        }, errorListener, data.getHeaders(), timeOut) ;
        request.setBody(data.getBody());
        return request;
    }

    private RobotJsonRequest createJSONRequest(final AbstractParser parser, int method, RobotParentRequestData data) {
        RobotJsonRequest request = new RobotJsonRequest(method, data.getUrl(), data.getJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null JSON response is passed on as a null result instead of being
                        // parsed, so listeners of JSON and form requests must accept null.
                        BaseResponse result = null;
                        if (null != response) {
                            result = parser.parser(response.toString());
                        }
                        if (listener != null) {
                            listener.onRequestComplete(result);
                            listener = null;
                        }
                    }
                }, errorListener, data.getHeaders(), timeOut);
        if(!data.isGet()){
            request.setPostMap(data.getPostParams());
        }
        return request;
    }

    private RobotFormRequest createFormRequest(final AbstractParser parser, int method, RobotParentRequestData data) {
        RobotFormRequest request = new RobotFormRequest(method, data.getUrl(), data.getJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        BaseResponse result = null;
                        if (null != response) {
                            result = parser.parser(response.toString());
                        }
                        if (listener != null) {
                            listener.onRequestComplete(result);
                            listener = null;
                        }
                    }
                }, errorListener, timeOut, data.getFormBody(),data.getHeaders());
        if(!data.isGet()){
            request.setPostMap(data.getPostParams());
        }
        return request;
    }

    /**
     * Calls the three subclass hooks in the order data, parser, type. A missing parser yields
     * status 5006 and missing data yields 5007, checked in that order, so with both missing the
     * listener sees 5006. When the type is null nothing is sent and the listener is not called.
     */
    private void performRequest(String requestTag) {
        RobotParentRequestData data = createSendData();
        AbstractParser parser = createParser();
        requestType = setRequestType();

        if (parser == null) {
            BaseResponse response = new BaseResponse();
            response.setStatus(5006);
            listener.onRequestComplete(response);
            return;
        } else if (data == null) {
            BaseResponse response = new BaseResponse();
            response.setStatus(5007);
            listener.onRequestComplete(response);
            return;
        } else if (requestType != null) {
            int requestMethod = Request.Method.POST;
            if (data.isGet()) {
                requestMethod = Request.Method.GET;
            }
            Request request = createRequest(requestType, parser, requestMethod, data);
            // With caching off, responses are neither served from nor stored in Volley's cache.
            request.setShouldCache(false);

            if(requestTag != null){
                request.setTag(requestTag);
            }else{
                // Without an explicit tag, every instance of the same subclass shares its class
                // name as the tag. Volley's cancelAll matches by tag, so cancelling one also
                // cancels the queued requests of the others.
                request.setTag(this.getClass().getName());
            }
            // Remembered so breakHttpTask can cancel this request later; it is overwritten on each
            // start.
            sentRequestTag = request.getTag();

            if (request.getUrl().equals(preLocal)) {
                BaseResponse result = parser.parser(preLocal);
                if (listener != null) {
                    listener.onRequestComplete(result);
                    listener = null;
                }
            } else {
                HttpManager.getInstance().getRequestQueue().add(request);
            }
        }
    }
}
