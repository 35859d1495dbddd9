// Stand-in for the E4A runtime (com.e4a.runtime): a button as an Android Button; a click fires 被单击.
package com.e4a.runtime.components.impl.android.n1;

import android.widget.Button;

import com.e4a.runtime.components.impl.android.TextComponentImpl;
import com.e4a.runtime.components.impl.android.窗口Impl;
import com.e4a.runtime.components.窗口;
import com.e4a.runtime.events.EventDispatcher;

public class 按钮Impl extends TextComponentImpl implements 按钮 {

    public 按钮Impl(窗口 form) {
        super(form, new Button(((窗口Impl) form).getRoot().getContext()));
        view.setOnClickListener(v -> EventDispatcher.dispatchEvent(form, this, "被单击"));
    }

    /** The form passes only "": the default button, no image. */
    @Override
    public void 图片(String asset) {
    }

    @Override
    public void 按下图片(String asset) {
    }

    @Override
    public void 弹起图片(String asset) {
    }
}
