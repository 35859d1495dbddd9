/*
 * Turns a response body into a BaseResponse with status, message and data. parse reads the whole
 * stream into a string and passes it to parser. parser picks a fake path, a whole-text path or the
 * status/msg/data envelope. Subclasses turn the data text into an object with parseBody, and give
 * test replies through parseFakeBody. If reading or parsing throws an exception, parse returns a
 * response with status 5004.
 */
package com.baidu.robot.framework.network.http.parser;

import android.text.TextUtils;

import com.baidu.robot.framework.network.http.BaseResponse;
import com.baidu.robot.framework.network.http.NewAbstractRequester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析ResponseData
 */
public abstract class ResponseParser extends AbstractParser {

    @Override
    public BaseResponse parse(InputStream inputStream) {
        // Copies the stream one byte at a time until -1 and decodes it with the platform default
        // charset. Only this buffer is closed here; the input stream is left to the caller.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int ch;
        BaseResponse response = null;
        String errorMsg = "";
        String fullData;
        try {
            while ((ch = inputStream.read()) != -1) {
                outputStream.write(ch);
            }
            fullData = new String(outputStream.toByteArray());
            try {
                response = parser(fullData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // A null response means reading or parsing threw, or parser returned null; the fallback
        // has status 5004 and an empty message.
        if (response != null) {
            return response;
        }

        BaseResponse res = new BaseResponse();
        res.setStatus(5004);
        res.setMsg(errorMsg);
        return res;
    }

    @Override
    public BaseResponse parser(String response) {
        BaseResponse res = null;
        // fakeTest wins over the body: the text is ignored and parseFakeBody gets null. A body
        // equal to preLocal goes to parseFakeBody instead of parseBody.
        if (NewAbstractRequester.fakeTest) {
            res = new BaseResponse();
            res.setStatus(200);
            res.setData(parseFakeBody(null));
        } else if (NewAbstractRequester.preLocal.equals(response)) {
            res = new BaseResponse();
            res.setStatus(200);
            res.setData(parseFakeBody(response));
        } else {
            // When isGetAllJson is true, the whole text goes to parseBody without envelope checks,
            // and the status comes from parserResponse, which is 200 by default.
            if (isGetAllJson()) {
                res = parserResponse(response);
                res.setData(parseBody(response));
            } else {

                res = parserInternalResponse(response);
            }
        }

        return res;
    }

    protected boolean isGetAllJson() {
        return false;
    }

    protected BaseResponse parserResponse(String response) {
        BaseResponse res = new BaseResponse();
        res.setStatus(200);

        return res;
    }

    /**
     * Expects {"status":int,"msg":string,"data":object or array}. It starts at 5004, so text that
     * is not JSON, where jsonObject stays null, keeps 5004. Server status 2 maps to 5005 and 0 maps to
     * 200. Other codes pass through.
     */
    private final BaseResponse parserInternalResponse(String response) {
        BaseResponse res = new BaseResponse();
        res.setStatus(5004);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                res.setStatus(jsonObject.getInt("status"));
                // getInt and getString throw on a missing or mistyped key and jump to the catch.
                // If "msg" is missing, the mapping below is skipped, so the raw server code stays
                // unless the array fallback resets it to 5004.
                res.setMsg(jsonObject.getString("msg"));
                // map server status codes to local ones
                if (res.getStatus() == 2) {
                    res.setStatus(5005);
                }
                if (res.getStatus() == 0) {
                    res.setStatus(200);
                }
                // Throws when "data" is missing or is an array, which sends control to the array
                // fallback. parseBody receives the data as re-serialized JSON text.
                JSONObject j = jsonObject.getJSONObject("data");
                if (j != null && !TextUtils.isEmpty(j.toString())) {
                    String responseStr = j.toString();
                    res.setData(parseBody(responseStr));
                }
            }

        } catch (JSONException e) {
            // "data" may be an array instead of an object
            if (jsonObject != null) {
                // Reached whenever the JSON parsed but a later read threw, including a missing
                // status or msg, not only when data is an array.
                try {
                    JSONArray jArray = jsonObject.getJSONArray("data");
                    if (jArray != null && !TextUtils.isEmpty(jArray.toString())) {
                        String responseStr = jArray.toString();
                        res.setData(parseBody(responseStr));
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    // A failed array read resets the status to 5004 unless res.isNoLogin() holds,
                    // in which case the status already set is kept.
                    if(!res.isNoLogin()) {
                        res.setStatus(5004);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 将response的数据解析为对象
     */
    protected abstract Object parseBody(String result);

    /**
     * Receives null in fakeTest mode and the raw preLocal text otherwise.
     */
    protected abstract Object parseFakeBody(String result);

    @Override
    protected abstract AbstractParser createParser();

}
