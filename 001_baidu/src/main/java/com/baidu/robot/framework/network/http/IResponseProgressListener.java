package com.baidu.robot.framework.network.http;

/**
 * Kept by a requester; no progress is reported through it.
 */
public interface IResponseProgressListener {
}
