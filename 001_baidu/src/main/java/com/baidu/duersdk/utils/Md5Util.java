/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents, both rendered by toHex
 * as lower-case hex. Any failure returns "" instead.
 */
package com.baidu.duersdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 digests.
 */
public class Md5Util {

    /**
     * A null text throws inside the try, so it also yields "".
     */
    public static String stringToMD5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The digest of the file's bytes, or "" when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks so it never has to fit in memory, and
            // try-with-resources closes the stream on every path.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned, so -1 prints as "ff" and each byte gives
            // exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
