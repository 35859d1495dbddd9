package com.baidu.duersdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the encrypted preferences. With base64 the cipher text is Base64 text, so it can be kept
 * in a String; decode(encode(x, b), b) gives x back.
 */
public class DESUtil {
    private static final byte[] KEY = "duersdk!".getBytes();

    public static byte[] encode(byte[] data, boolean base64) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE).doFinal(data);
        return base64 ? Base64.encode(result, Base64.NO_WRAP) : result;
    }

    public static byte[] decode(byte[] data, boolean base64) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(base64 ? Base64.decode(data, Base64.NO_WRAP) : data);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
