/*
 * Callback that receives one BaseResponse when a request completes.
 */
package com.baidu.robot.framework.network.http;

public interface IResponseListener {
    void onRequestComplete(BaseResponse response);
}
