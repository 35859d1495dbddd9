// Stand-in for the E4A runtime (com.e4a.runtime): a button (按钮).
package com.e4a.runtime.components.impl.android.n1;

public interface 按钮 {
    void 左边(int px);

    void 顶边(int px);

    void 宽度(int px);

    void 高度(int px);

    void 标题(String text);

    void 字体颜色(int argb);

    void 粗体(boolean on);

    void 斜体(boolean on);

    void 对齐方式(int code);

    void 字体大小(float sp);

    void 图片(String asset);

    void 按下图片(String asset);

    void 弹起图片(String asset);

    void 可用(boolean enabled);

    void 透明度(int alpha);

    void 可视(boolean visible);

    void 创建完毕();
}
