package com.baidu.duersdk.platformsdk;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;
import com.baidu.duersdk.utils.AppLogger;
import com.baidu.robot.framework.exceptions.InterfaceImplException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the module classes by name through their (Context) constructor, falling back to the Null
 * class, and keeps one instance per implementation name.
 */
public class PlatformSdkManager {
    private static final String TAG = "PlatformSdkManager";
    private final Map<String, CommonInterface> sdkMap = new HashMap<String, CommonInterface>();

    public PlatformSdkManager() {
    }

    /**
     * Builds every SDK_LOAD_INIT row; a row that fails is logged and skipped.
     */
    public void initLoadSDKs(Context context) {
        for (String[] row : PlatformSdkConfig.SDK_ARRAY) {
            if (PlatformSdkConfig.SDK_LOAD_INIT.equals(row[2])) {
                try {
                    getSDK(context, row[0], row[1]);
                } catch (Exception e) {
                    AppLogger.e(TAG, "initLoadSDKs:" + row[0], e);
                }
            }
        }
    }

    /**
     * The cached instance for implClass, else a new implClass, else a new nullClass. Re-entrant:
     * a constructor may ask for another module.
     */
    public synchronized CommonInterface getSDK(Context context, String implClass, String nullClass)
            throws InterfaceImplException {
        CommonInterface sdk = sdkMap.get(implClass);
        if (sdk == null) {
            try {
                sdk = create(context, implClass);
            } catch (Throwable e) {
                AppLogger.w(TAG, "getSDK:" + implClass + " falls back to " + nullClass + ": " + e);
                try {
                    sdk = create(context, nullClass);
                } catch (Throwable e1) {
                    throw new InterfaceImplException("no implementation of " + implClass + ": " + e1);
                }
            }
            sdkMap.put(implClass, sdk);
        }
        return sdk;
    }

    private CommonInterface create(Context context, String className) throws Exception {
        return (CommonInterface) Class.forName(className).getConstructor(Context.class).newInstance(context);
    }

    public synchronized void destory() {
        for (CommonInterface sdk : sdkMap.values()) {
            sdk.destory();
        }
        sdkMap.clear();
    }
}
