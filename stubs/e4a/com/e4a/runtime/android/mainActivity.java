// Stand-in for the E4A runtime (com.e4a.runtime): the host activity that creates the app's main window.
package com.e4a.runtime.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.e4a.runtime.events.EventDispatcher;
import com.e4a.runtime.parameters.BooleanReferenceParameter;

public class mainActivity extends Activity {
    private static mainActivity current;
    private Object form;

    /** The activity the runtime's static helpers and the forms work on. */
    public static mainActivity getContext() {
        return current;
    }

    public Object getForm() {
        return form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        try {
            form = Class.forName(getPackageName() + ".主窗口").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("main window", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BooleanReferenceParameter blocked = new BooleanReferenceParameter(false);
        EventDispatcher.dispatchEvent(form, form, "按下某键", keyCode, blocked);
        return blocked.get() || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.unregisterForm(form);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
