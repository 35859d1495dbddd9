/*
 * Uploads image bytes to a fixed HTTPS endpoint and reports the result through
 * ImageUploadListener. The constructor builds one AsyncHttpClient whose cookie store holds the
 * BDUSS cookie of the current login. startUpload posts the bytes asynchronously. Its response
 * handler reads data.http_url from the JSON reply and reports either success with that URL or
 * failure with null. One manager can start several uploads, and all of them report to the same
 * listener.
 */
package com.baidu.duersdk.message;

import android.content.Context;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.utils.AppLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 上传图片
 */
public class ImageUploadManager {
    /**
     * Every upload is posted to this address, and the cookie domain below matches its host.
     */
    String mUrl = "https://xiaodu.baidu.com/qixi";
    AsyncHttpClient mAsyncClient;
    private static final String TAG = "ImageUploadTask";
    /**
     * May be null; every callback checks it before use, so uploads then finish silently.
     */
    private ImageUploadListener mImageUploadListener;

    public ImageUploadManager(Context context, ImageUploadListener listener) {
        mImageUploadListener = listener;
        mAsyncClient = new AsyncHttpClient();
        PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
        // The BDUSS value is read once here, so a later login or logout is not reflected until a
        // new manager is built.
        BasicClientCookie newCookie = new BasicClientCookie("BDUSS", DuerSDKImpl.getLogin().getBduss());
        newCookie.setDomain("xiaodu.baidu.com");
        mCookieStore.addCookie(newCookie);
        mAsyncClient.setCookieStore(mCookieStore);
    }

    public void startUpload(byte data[]) {
        RequestParams params = new RequestParams();
        try {
            // The bytes are turned into a String using the platform default charset and sent as a
            // plain form field named file.
            params.put("file", new String(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post returns at once; one of the callbacks below reports the outcome later.
        mAsyncClient.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mImageUploadListener != null)
                    mImageUploadListener.imageUploadStatus(ImageUploadListener.IMG_UPLOADSTATUS.IMG_UPLOADFAIL, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String strReponse = new String(responseBody);
                AppLogger.d(TAG, " data from pic_server : " + strReponse);
                try {
                    // If the body is not JSON or has no "data" object, the exception is caught and
                    // the upload counts as failed.
                    JSONObject jData = new JSONObject(strReponse);
                    jData = jData.optJSONObject("data");
                    // If the data object has no http_url, optString gives an empty string, and the
                    // upload is still reported as a success with "".
                    String http_url = jData.optString("http_url");
                    if (mImageUploadListener != null)
                        mImageUploadListener.imageUploadStatus(ImageUploadListener.IMG_UPLOADSTATUS.IMG_UPLOADSUCESS, http_url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mImageUploadListener != null)
                        mImageUploadListener.imageUploadStatus(ImageUploadListener.IMG_UPLOADSTATUS.IMG_UPLOADFAIL, null);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is only passed to the base handler; the listener is not told about it.
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    public interface ImageUploadListener {

        public static enum IMG_UPLOADSTATUS {
            IMG_UPLOADSUCESS,
            IMG_UPLOADFAIL
        }

        /**
         * httpUrl is the uploaded image's URL on success and null on failure.
         */
        public void imageUploadStatus(IMG_UPLOADSTATUS status, String httpUrl);
    }

}
