/*
 * Shows the activity_auto_test layout and adds no behaviour beyond the base Activity.
 */
package com.baidu.duersdk.opensdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * DuerSDK自动化测试Activity
 * 
 */
public class AutoTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_test);

    }
}
