// Stand-in for the E4A runtime (com.e4a.runtime): a label as an Android TextView.
package com.e4a.runtime.components.impl.android.n3;

import android.widget.TextView;

import com.e4a.runtime.components.impl.android.TextComponentImpl;
import com.e4a.runtime.components.impl.android.窗口Impl;
import com.e4a.runtime.components.窗口;

public class 标签Impl extends TextComponentImpl implements 标签 {
    public 标签Impl(窗口 form) {
        super(form, new TextView(((窗口Impl) form).getRoot().getContext()));
    }

    @Override
    public void 背景颜色(int argb) {
        view.setBackgroundColor(argb);
    }
}
