/*
 * A module type that adds nothing beyond CommonInterface's destory and isAvailable.
 */
package com.baidu.duersdk.exception;

import com.baidu.duersdk.CommonInterface;

public interface DealExceptionInterface extends CommonInterface {
}
