/*
 * Checks at runtime for record-audio and write-external-storage permission and, if either is
 * denied, starts AskPermissionActivity to ask the user for them.
 */
package com.baidu.duersdk.opensdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.duersdk.opensdk.AskPermissionActivity;

/**
 * Permission check util
 */
public class PermissionUtil {
    @TargetApi(23)
    public static void checkPermission(Context context) {
        // Only API 23 and later grant these permissions at runtime and have checkSelfPermission,
        // so older devices and a null context are skipped.
        if (context != null && Build.VERSION.SDK_INT >= 23) {
            int isRecordGrand = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int isWriteStorege = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isRecordGrand == PackageManager.PERMISSION_DENIED || isWriteStorege == PackageManager.PERMISSION_DENIED) {
                Intent intent = new Intent();
                intent.setClass(context, AskPermissionActivity.class);
                // The caller's context need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
