/*
 * Do-nothing UploadInterface: uploadInfo drops the data without calling the callback,
 * checkNeedUpload and isAvailable both return false, and destory does nothing.
 */
package com.baidu.duersdk.upload;

import android.content.Context;

public class NullUploadImpl implements UploadInterface {
    public NullUploadImpl(Context context) {
    }

    @Override
    public void uploadInfo(UploadType uploadType, String info, Context context,UploadCallBack callBack) {
    }

    @Override
    public boolean checkNeedUpload(UploadType uploadType, Context context, String json) {
        return false;
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
