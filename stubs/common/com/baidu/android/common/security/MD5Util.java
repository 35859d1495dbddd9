// Stand-in for the maker's common security library: MD5 as hex text.
package com.baidu.android.common.security;

import java.security.MessageDigest;

public class MD5Util {
    public static String toMd5(byte[] data, boolean upperCase) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
