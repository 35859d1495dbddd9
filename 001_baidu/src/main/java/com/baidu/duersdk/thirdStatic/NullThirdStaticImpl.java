/*
 * Implements ThirdStaticInterface with empty method bodies, so every call does nothing and
 * isAvailable reports false.
 */
package com.baidu.duersdk.thirdStatic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class NullThirdStaticImpl implements ThirdStaticInterface {
    /**
     * The context argument is accepted but not kept.
     */
    public NullThirdStaticImpl(Context context) {
    }

    @Override
    public void initCrab(Application application, String appId) {

    }

    @Override
    public void crabResume(Activity activity) {

    }

    @Override
    public void crabPause(Activity activity) {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        // Returning false lets callers see that this object does no real work.
        return false;
    }
}
