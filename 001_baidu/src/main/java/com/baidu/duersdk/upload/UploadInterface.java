package com.baidu.duersdk.upload;

import android.content.Context;

import com.baidu.duersdk.CommonInterface;

public interface UploadInterface extends CommonInterface {

    public enum UploadType {
        CONTACTS, SONGS
    }

    public interface UploadCallBack {
        public void onSucess();

        public void onFailure(int erroCode, String msg);
    }

    public final static String CLASSIMPLNAME = "com.baidu.duersdk.upload.UploadImpl";
    public final static String CLASSDEFAULTNAME = "com.baidu.duersdk.upload.NullUploadImpl";

    /**
     * 检查信息是否需要上传
     *
     * @param type    信息类型
     * @param context 主线程上下文
     * @param json    需要检查的json
     */
    public boolean checkNeedUpload(UploadInterface.UploadType type, Context context, String json);


    /**
     * 保存并上传信息
     *
     * @param type     信息类型
     * @param info     信息内容
     * @param context  主线程上下文
     * @param callBack 返回的回调
     */
    public void uploadInfo(UploadInterface.UploadType type, String info, Context context, UploadInterface.UploadCallBack callBack);


}
