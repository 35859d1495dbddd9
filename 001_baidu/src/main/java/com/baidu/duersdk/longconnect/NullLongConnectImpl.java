/*
 * Fallback used when no connection module loads: every call does nothing, and isAvailable reports
 * false.
 */
package com.baidu.duersdk.longconnect;

import android.content.Context;

/**
 * No long connection: nothing connects and no message arrives.
 */
public class NullLongConnectImpl implements LongConnectInterface {
    public NullLongConnectImpl(Context context) {
    }

    @Override
    public void setReceiveLisener(LonconnectLisener lisener) {
    }

    @Override
    public void startConnect() {
    }

    @Override
    public void destory() {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
