/*
 * Serves location from stored preferences instead of a live fix. getLocationInfo reads longitude
 * and latitude saved under encrypted preference keys and parses them as doubles. The request,
 * listener and stop methods do nothing, and isAvailable always returns true.
 */
package com.baidu.duersdk.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.opensdk.SDKPreferencesKeys;
import com.baidu.duersdk.utils.DESUtil;
import com.baidu.duersdk.utils.PreferenceUtil;

public class LocationImpl implements LocationInterface {

	public LocationImpl(Context context) {

	}

	@Override
	public void destory() {

	}

	@Override
	public boolean isAvailable() {

		return true;
	}

	@Override
	public LocationInfo getLocationInfo() {
		LocationInfo locationInfo = new LocationInfo();
		try {
			// The fallback handed to getStringEncrypt is "0" run through DESUtil.encode; if
			// encoding throws, the fallback becomes "".
			String defaultValue = "0";
			String encodedDefault = "";
			try {
				byte[] result = DESUtil.encode(defaultValue.getBytes(), true);
				encodedDefault = new String(result);
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
					encodedDefault = "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String longitude = PreferenceUtil.getStringEncrypt((DuerSDKImpl
					.getInstance().getmContext()),
					SDKPreferencesKeys.KEY_LONGITUDE, encodedDefault);
			String latitude = PreferenceUtil.getStringEncrypt((DuerSDKImpl
					.getInstance().getmContext()),
					SDKPreferencesKeys.KEY_LATITUDE, encodedDefault);

			// An empty stored value becomes "0", so an unset position reads as 0.0, 0.0.
			final String zero = "0";
			if (TextUtils.isEmpty(longitude)) {
				longitude = zero;
			}
			if (TextUtils.isEmpty(latitude)) {
				latitude = zero;
			}

			locationInfo.longitude = Double.valueOf(longitude);
			locationInfo.latitude = Double.valueOf(latitude);
			locationInfo.coorType = "wgs84";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationInfo;
	}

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
	public void stopLocation() {

	}

}
