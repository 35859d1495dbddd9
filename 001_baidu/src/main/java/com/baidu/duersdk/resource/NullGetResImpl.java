package com.baidu.duersdk.resource;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Without a resource module the files come from the app's own assets.
 */
public class NullGetResImpl implements UIResourceInterface {
    public NullGetResImpl(Context context) {
    }

    @Override
    public AssetManager getAssets(Context context) {
        return context.getAssets();
    }

    @Override
    public void destory() {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
