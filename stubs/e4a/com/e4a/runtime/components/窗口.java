// Stand-in for the E4A runtime (com.e4a.runtime): a form (窗口).
package com.e4a.runtime.components;

import com.e4a.runtime.variants.IntegerVariant;

public interface 窗口 {
    void 标题(String title);

    void 背景颜色(int argb);

    void 布局(IntegerVariant layout);

    void 显示方式(int orientation);

    void 可否滚动(boolean scrollable);

    void 创建完毕();
}
