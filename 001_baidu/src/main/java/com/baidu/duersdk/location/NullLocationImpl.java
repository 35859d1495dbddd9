/*
 * Implements LocationInterface with no-ops: requests, listener changes and stopping do nothing,
 * and isAvailable returns false.
 */
package com.baidu.duersdk.location;

import android.content.Context;

/**
 * 用于拦截未集成定位 sdk 时，可能会调用的定位接口
 */
public class NullLocationImpl implements LocationInterface {

    public NullLocationImpl(Context context) {
    }

    /**
     * Listeners are never notified, because no location is ever produced.
     */
    @Override
    public void requestLocation(boolean isUseCache) {

    }

    @Override
    public void addLocationListener(LocationListener listener) {

    }

    @Override
    public void delLocationListener(LocationListener listener) {

    }

    @Override
    public LocationInfo getLocationInfo() {
        // Each call builds a new, empty LocationInfo rather than returning null.
        return new LocationInfo();
    }

    @Override
    public void destory() {

    }

    @Override
    public void stopLocation() {

    }

	@Override
	public boolean isAvailable() {
		return false;
	}
}
