// Stand-in for the E4A runtime (com.e4a.runtime): a form on the host activity, its components placed absolutely.
package com.e4a.runtime.components.impl.android;

import android.widget.FrameLayout;

import com.e4a.runtime.android.mainActivity;
import com.e4a.runtime.components.窗口;
import com.e4a.runtime.events.EventDispatcher;
import com.e4a.runtime.variants.IntegerVariant;

public class 窗口Impl implements 窗口 {
    private final mainActivity activity;
    private final FrameLayout root;

    public 窗口Impl() {
        activity = mainActivity.getContext();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    public FrameLayout getRoot() {
        return root;
    }

    @Override
    public void 标题(String title) {
        activity.setTitle(title);
    }

    @Override
    public void 背景颜色(int argb) {
        root.setBackgroundColor(argb);
    }

    /** Only absolute placement (4) is known: components sit at their left/top margins. */
    @Override
    public void 布局(IntegerVariant layout) {
    }

    /** The code is an ActivityInfo screen orientation (1 = portrait). */
    @Override
    public void 显示方式(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /** The form is never wrapped in a scroll view. */
    @Override
    public void 可否滚动(boolean scrollable) {
    }

    @Override
    public void 创建完毕() {
        EventDispatcher.dispatchEvent(this, this, "创建完毕");
    }
}
