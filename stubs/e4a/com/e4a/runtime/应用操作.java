// Stand-in for the E4A runtime (com.e4a.runtime): application actions (应用操作).
package com.e4a.runtime;

import android.widget.Toast;

import com.e4a.runtime.android.mainActivity;

public final class 应用操作 {
    private 应用操作() {
    }

    /** 弹出提示: a short toast. */
    public static void 弹出提示(String text) {
        Toast.makeText(mainActivity.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** 结束程序: closes the program's activities. */
    public static void 结束程序() {
        mainActivity.getContext().finishAffinity();
    }
}
