package com.baidu.duersdk;

/**
 * Hands out the SDK singleton; the caller initialises it with initSDK.
 */
public class DuerSDKFactory {
    public static DuerSDK getDuerSDK() {
        return DuerSDKImpl.getInstance();
    }
}
