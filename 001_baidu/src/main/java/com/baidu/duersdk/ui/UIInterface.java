/*
 * Extends CommonInterface with a single startUI call that takes an Android Context.
 */
package com.baidu.duersdk.ui;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;

public interface UIInterface extends CommonInterface {
    void startUI(Context context);
}
