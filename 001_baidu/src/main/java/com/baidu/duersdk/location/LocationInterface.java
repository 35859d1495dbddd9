/*
 * Describes a location service. Callers register LocationListener objects, call requestLocation,
 * and get either a LocationInfo or an error code. getLocationInfo returns the latest known result.
 * CLASSDEFAULTNAME names NullLocationImpl, whose methods do nothing.
 */
package com.baidu.duersdk.location;

import com.baidu.duersdk.CommonInterface;

public interface LocationInterface extends CommonInterface {
    /**
     * Fully qualified name of the real implementation class.
     */
    static String CLASSIMPLNAME = "com.baidu.duersdk.location.LocationImpl";//实现名字
    /**
     * Fully qualified name of the class whose methods do nothing, matching NullLocationImpl.
     */
    static String CLASSDEFAULTNAME = "com.baidu.duersdk.location.NullLocationImpl";//默认实现
    public interface LocationListener {
        /*sdk内部错误 value = 1*/
        public static final int SERVER_ERROR = 1;
        /* 网络错误或因为频率过快引起错误 value = 2*/
        public static final int REQUEST_FREQUENT = 2;
        /*sdk未加载 value = 3*/
        public static final int SDK_NOT_INIT = 3;
        /*其他错误 value = 4*/
        public static final int OTHER_ERROR = 4;

        void onReceiveLocation(LocationInfo locationInfo);

        /**
         * The argument is one of the four codes above, from 1 to 4.
         */
        void onError(int i);
    }

    /**
     * 获取经纬度地址信息
     * @param isUseCache
     * true--使用缓存数据
     * false--不使用缓存数据
     */
    void requestLocation(boolean isUseCache);

    void addLocationListener(LocationListener listener);

    void delLocationListener(LocationListener listener);

    LocationInfo getLocationInfo();

    /**
     * 停止定位
     */
    void stopLocation();

    /**
     * Every field starts as an empty string or zero, so an instance that was never filled, such as
     * the one NullLocationImpl returns, reads as empty rather than null.
     */
    public class LocationInfo {
        public String addressStr = "";
        public String province = "";
        public String city = "";
        public String street = "";
        public String streetNo = "";
        public String district = "";
        /**
         * 城市代码
         */
        public String cityCode = "";
        public String coorType = "";
        //获取国家
        public String country = "";
        //获取国家代码
        public String countryCode = "";
        //所在街道信息
        public String streetStr = "";
        //纬度
        public double latitude = 0;
        //经度
        public double longitude = 0;
        //半径(不准确度)
        public double radius = 0;
        //定位时间
        public long time = 0;

    }
}
