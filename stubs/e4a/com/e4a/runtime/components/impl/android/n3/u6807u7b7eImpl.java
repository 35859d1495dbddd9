// Stand-in for the E4A runtime (com.e4a.runtime): a label as an Android TextView.
package com.e4a.runtime.components.impl.android.n3;

import android.widget.TextView;

import com.e4a.runtime.components.impl.android.TextComponentImpl;
import com.e4a.runtime.components.impl.android.u7a97u53e3Impl;
import com.e4a.runtime.components.u7a97u53e3;

public class u6807u7b7eImpl extends TextComponentImpl implements u6807u7b7e {
    public u6807u7b7eImpl(u7a97u53e3 form) {
        super(form, new TextView(((u7a97u53e3Impl) form).getRoot().getContext()));
    }

    @Override
    public void 背景颜色(int argb) {
        view.setBackgroundColor(argb);
    }
}
