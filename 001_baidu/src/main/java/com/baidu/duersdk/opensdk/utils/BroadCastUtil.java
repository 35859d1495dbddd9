/*
 * Turns an agree or deny choice into a broadcast Intent so that receivers registered for one of
 * the two action strings can react to the user's authorization decision. The caller passes AGRESS
 * or DENY, and the matching action string is set before sending.
 */
package com.baidu.duersdk.opensdk.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.duersdk.utils.AppLogger;

public class BroadCastUtil {
    private static final String TAG = BroadCastUtil.class.getSimpleName();
    public static final int AGRESS = 1;
    public static final int DENY = 2;
    private static final String AGRESS_ACTION = "com.baidu.duersdk.opensdk.agree_action";
    private static final String DENY_ACTION = "com.baidu.duersdk.opensdk.deny_action";

    /**
     * 发送允许或拒绝授权的广播
     *
     * @param context
     * @param action
     */
    public static void sendActionBroadCast(Context context, int action) {
        Intent intent = new Intent();
        // Value 1 maps to the agree action and value 2 to the deny action.
        switch (action) {
            case AGRESS:
                AppLogger.d(TAG, "sendActionBroadCast-agree_action");
                intent.setAction(AGRESS_ACTION);
                break;
            case DENY:
                AppLogger.d(TAG, "sendActionBroadCast-deny_action");
                intent.setAction(DENY_ACTION);
                break;
            default:
                break;
        }
        context.sendBroadcast(intent);
    }
}
