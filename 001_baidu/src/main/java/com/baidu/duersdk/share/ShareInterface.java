/*
 * Module contract that shares a title, text, link and images from an activity; ShareListener
 * declares no callbacks.
 */
package com.baidu.duersdk.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.baidu.duersdk.CommonInterface;

public interface ShareInterface extends CommonInterface {
    interface ShareListener {
    }

    void share(Activity context, String shareTitle, String shareContent, String shareUrl, Bitmap captureImg,
               String imageUrl, String finalType, boolean isLianmengType, ShareListener callBack);
}
