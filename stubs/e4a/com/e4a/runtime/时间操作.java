// Stand-in for the E4A runtime (com.e4a.runtime): time (时间操作).
package com.e4a.runtime;

import android.os.SystemClock;

public final class 时间操作 {
    private 时间操作() {
    }

    /** 取启动时间: milliseconds since boot. */
    public static long 取启动时间() {
        return SystemClock.elapsedRealtime();
    }
}
