package com.baidu.duersdk.utils;

/**
 * Upload body helpers.
 */
public class Tools {

    /**
     * The body of an image upload. The image server's scrambling scheme is not in this code base,
     * so the Base64 text is sent as it is.
     */
    public static byte[] getDisorderByte(String base64) {
        return base64.getBytes();
    }
}
