/*
 * Handles the network-permission prompt. The permission check answers yes for any context, and
 * saving the setting stores true whatever is passed. The prompt activity is launched at most once,
 * until dissNetPerssionView clears a class-wide flag; both the launch and the reset hold the class
 * lock.
 */
package com.baidu.duersdk.opensdk.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.duersdk.opensdk.PermissionActivity;
import com.baidu.duersdk.utils.PreferenceUtil;

public class NetPermissionUtil {
    /**权限提示界面是否显示**/
    private static boolean isPermissionShow = false;

    /**
     * 是否获得联网权限
     *
     * @param context
     */
    public static boolean isHaveNetPerssion(Context context) {
        // Unconditional; the context is not read.
        return true;
    }

    /**
     * 设置软件联网权限（始终保存为权限已开）
     *
     * @param isSet 是否被设置联网权限
     */
    public static void setNetPerssion(boolean isSet, Context context) {
        // The isSet argument is not used; the stored value is always true.
        PreferenceUtil.saveBoolean(context, "com.baidu.duersdk.opensdk.KEY_ISOBTAINPERNET", true);
    }

    /**
     * 显示权限提示界面
     *
     * @param context
     */
    public static void showRequestNetPerssionView(Context context) {
        synchronized (NetPermissionUtil.class) {
            if (!isPermissionShow) {
                Intent intent = new Intent();
                intent.setClass(context, PermissionActivity.class);
                // Starting an activity from a context that may not be an Activity requires a new
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Set after launching, so later calls do nothing until dissNetPerssionView resets
                // it.
                isPermissionShow = true;
            }
        }
    }

    public static void dissNetPerssionView() {
        synchronized (NetPermissionUtil.class) {
            isPermissionShow = false;
        }
    }
}
