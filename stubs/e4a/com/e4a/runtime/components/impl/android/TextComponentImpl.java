// Stand-in for the E4A runtime (com.e4a.runtime): the properties buttons and labels share, on an Android TextView.
package com.e4a.runtime.components.impl.android;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.e4a.runtime.components.窗口;
import com.e4a.runtime.events.EventDispatcher;

public abstract class TextComponentImpl {
    /** The alignment code the generated forms use for centred text. */
    private static final int ALIGN_CENTER = 7;

    protected final 窗口 form;
    protected final TextView view;
    private final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    private boolean bold;
    private boolean italic;

    protected TextComponentImpl(窗口 form, TextView view) {
        this.form = form;
        this.view = view;
        ((窗口Impl) form).getRoot().addView(view, params);
    }

    public TextView getView() {
        return view;
    }

    public void 左边(int px) {
        params.leftMargin = px;
        view.setLayoutParams(params);
    }

    public void 顶边(int px) {
        params.topMargin = px;
        view.setLayoutParams(params);
    }

    public void 宽度(int px) {
        params.width = px;
        view.setLayoutParams(params);
    }

    public void 高度(int px) {
        params.height = px;
        view.setLayoutParams(params);
    }

    public void 标题(String text) {
        view.setText(text);
    }

    public void 字体颜色(int argb) {
        view.setTextColor(argb);
    }

    public void 粗体(boolean on) {
        bold = on;
        applyStyle();
    }

    public void 斜体(boolean on) {
        italic = on;
        applyStyle();
    }

    private void applyStyle() {
        view.setTypeface(Typeface.DEFAULT, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0));
    }

    /** Code 7 centres the text; any other code keeps the view's own gravity. */
    public void 对齐方式(int code) {
        if (code == ALIGN_CENTER) {
            view.setGravity(Gravity.CENTER);
        }
    }

    public void 字体大小(float sp) {
        view.setTextSize(sp);
    }

    public void 可用(boolean enabled) {
        view.setEnabled(enabled);
    }

    public void 透明度(int alpha) {
        view.setAlpha(alpha / 255f);
    }

    public void 可视(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void 创建完毕() {
        EventDispatcher.dispatchEvent(form, this, "创建完毕");
    }
}
