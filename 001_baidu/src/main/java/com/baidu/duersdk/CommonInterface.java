package com.baidu.duersdk;

/**
 * Base of every module the platform loader builds.
 */
public interface CommonInterface {
    void destory();

    boolean isAvailable();
}
