package com.baidu.duersdk.upload.http.response;

/**
 * A successful upload reply; the server's data is not read.
 */
public class UploadContactsResponse {
}
