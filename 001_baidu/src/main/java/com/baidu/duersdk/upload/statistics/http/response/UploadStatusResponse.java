/*
 * Empty response type with no fields or behaviour.
 */
package com.baidu.duersdk.upload.statistics.http.response;

public class UploadStatusResponse {
}
