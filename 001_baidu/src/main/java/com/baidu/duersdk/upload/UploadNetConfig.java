/*
 * Builds upload endpoints: the songs URL is already joined to HTTPS_HOST, while the contacts path
 * stays relative.
 */
package com.baidu.duersdk.upload;

/**
 * 网络参数配置
 */
public class UploadNetConfig {

    public static final String HTTPS_HOST = "https://xiaodu.baidu.com/saiya";
    public static final String UPLOAD_CONTACTS = "/phone/upload";

    public static final String UPLOAD_SONGS = HTTPS_HOST + "/music/upload";

}
