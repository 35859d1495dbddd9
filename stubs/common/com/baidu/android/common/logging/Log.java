// Stand-in for the maker's common logging library: writes to the Android log.
package com.baidu.android.common.logging;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
