// Stand-in for the maker's common security library: AES/CBC/PKCS5Padding with the given key and IV.
package com.baidu.android.common.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static byte[] encrypt(String iv, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
                new IvParameterSpec(iv.getBytes("utf-8")));
        return cipher.doFinal(data);
    }
}
