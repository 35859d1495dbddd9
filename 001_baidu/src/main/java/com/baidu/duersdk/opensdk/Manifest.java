/*
 * Holds the provider permission name as a constant string.
 */
package com.baidu.duersdk.opensdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String provider="com.baidu.duersdk.miui.provider";
    }
}
