// Stand-in for the E4A runtime (com.e4a.runtime): a button as an Android Button; a click fires 被单击.
package com.e4a.runtime.components.impl.android.n1;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.e4a.runtime.components.impl.android.TextComponentImpl;
import com.e4a.runtime.components.impl.android.u7a97u53e3Impl;
import com.e4a.runtime.components.u7a97u53e3;
import com.e4a.runtime.events.EventDispatcher;

import java.io.IOException;
import java.io.InputStream;

public class u6309u94aeImpl extends TextComponentImpl implements u6309u94ae {
    private String pressedImage = "";
    private String upImage = "";

    public u6309u94aeImpl(u7a97u53e3 form) {
        super(form, new Button(((u7a97u53e3Impl) form).getRoot().getContext()));
        view.setOnClickListener(v -> EventDispatcher.dispatchEvent(form, this, "被单击"));
    }

    /** An asset image as the background; "" keeps the default button. */
    @Override
    public void 图片(String asset) {
        if (!asset.isEmpty()) {
            view.setBackground(assetImage(asset));
        }
    }

    @Override
    public void 按下图片(String asset) {
        pressedImage = asset;
        applyStateImages();
    }

    @Override
    public void 弹起图片(String asset) {
        upImage = asset;
        applyStateImages();
    }

    private void applyStateImages() {
        if (pressedImage.isEmpty() && upImage.isEmpty()) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        if (!pressedImage.isEmpty()) {
            states.addState(new int[]{android.R.attr.state_pressed}, assetImage(pressedImage));
        }
        if (!upImage.isEmpty()) {
            states.addState(new int[0], assetImage(upImage));
        }
        view.setBackground(states);
    }

    private Drawable assetImage(String asset) {
        try (InputStream in = view.getContext().getAssets().open(asset)) {
            return new BitmapDrawable(view.getResources(), in);
        } catch (IOException e) {
            return null;
        }
    }
}
