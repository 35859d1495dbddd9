// Stand-in for the E4A runtime (com.e4a.runtime): a button as an Android Button; a click fires 被单击.
package com.e4a.runtime.components.impl.android.n1;

import android.widget.Button;

import com.e4a.runtime.components.impl.android.TextComponentImpl;
import com.e4a.runtime.components.impl.android.u7a97u53e3Impl;
import com.e4a.runtime.components.u7a97u53e3;
import com.e4a.runtime.events.EventDispatcher;

public class u6309u94aeImpl extends TextComponentImpl implements u6309u94ae {

    public u6309u94aeImpl(u7a97u53e3 form) {
        super(form, new Button(((u7a97u53e3Impl) form).getRoot().getContext()));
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
