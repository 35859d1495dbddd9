package com.baidu.robot.framework.network.http;

/**
 * Outcome of one request: the local status code (200 ok, 5002 network or server error, 5004
 * unparsable, 5005 server status 2, 5006 no parser, 5007 no data, 6000 timeout), the server
 * message and the parsed data.
 */
public class BaseResponse {
    private int status;
    private String msg;
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    /**
     * No server code for "not logged in" is known here, so no reply counts as one.
     */
    public boolean isNoLogin() {
        return false;
    }
}
