package com.baidu.duersdk.resource;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.duersdk.CommonInterface;

/**
 * Where the SDK reads its bundled files from.
 */
public interface UIResourceInterface extends CommonInterface {
    AssetManager getAssets(Context context);
}
