package com.baidu.duersdk.utils;

import android.content.Intent;
import android.os.Bundle;

/**
 * Text helpers; numbers are written without locale formatting so that they read back.
 */
public class StringUtil {

    public static String toLongString(long value) {
        return Long.toString(value);
    }

    public static String toDoubleString(double value) {
        return Double.toString(value);
    }

    /**
     * The action and the extras' keys, for logs; their values (contacts, songs) stay out.
     */
    public static String dumpIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("action=").append(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key);
            }
        }
        return sb.toString();
    }

    /**
     * Full-width ASCII forms (U+FF01..U+FF5E) and the ideographic space become their ASCII
     * counterparts, e.g. "ＱＱ" gives "QQ".
     */
    public static String fullWidth2halfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
