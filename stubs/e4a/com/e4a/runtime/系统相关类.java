// Stand-in for the E4A runtime (com.e4a.runtime): system queries (系统相关类).
package com.e4a.runtime;

import android.content.res.Resources;
import android.os.SystemClock;

import com.e4a.runtime.android.mainActivity;

public final class 系统相关类 {
    private 系统相关类() {
    }

    /** 取屏幕宽度: the full screen width in pixels. */
    public static int 取屏幕宽度() {
        return mainActivity.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** 取屏幕高度: the full screen height in pixels, status bar included. */
    public static int 取屏幕高度() {
        return mainActivity.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** 取状态栏高度: the status bar's height in pixels, 0 where the platform has none. */
    public static int 取状态栏高度() {
        Resources res = mainActivity.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /** 延时: waits the given milliseconds. */
    public static void 延时(int ms) {
        SystemClock.sleep(ms);
    }
}
