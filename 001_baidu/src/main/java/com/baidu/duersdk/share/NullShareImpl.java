/*
 * Implements ShareInterface with no behaviour. The constructor, share and destory ignore their
 * arguments, and isAvailable returns false to report that this implementation cannot share.
 */
package com.baidu.duersdk.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class NullShareImpl implements ShareInterface {

    public NullShareImpl(Context context) {
    }

    @Override
    public void share(Activity context, String shareTitle, String shareContent, String shareUrl, Bitmap captureImg, String imageUrl, String finalType, boolean isLianmengType, ShareListener callBack) {

    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
