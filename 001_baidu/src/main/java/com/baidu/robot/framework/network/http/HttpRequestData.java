/*
 * Mutable holder for one HTTP request's settings: URL, charset, POST body bytes, the GET/POST
 * choice, and the gzip, app-URL and keep-alive flags, each with a plain getter and setter.
 */
package com.baidu.robot.framework.network.http;

public class HttpRequestData {

    protected String url = "www.baidu.com";// url
    protected String encode = "utf-8";
    protected byte[] data = null;// post的数据，字节格式
    /**
     * True means GET. A new instance is a GET to the default URL until setGet(false) and setData
     * are called.
     */
    protected boolean get = true;
    protected boolean gzip = false;
    protected boolean appUrl = true;
    /**
     * Static, so userAgent and cookie are shared by every instance. Calling setCookie on one
     * instance changes what getCookie returns on all of them.
     */
    public static String userAgent = null;
    public static String cookie = null;
    private boolean isKeep = false;

	public boolean isGzip() {
		return gzip;
	}
	

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public boolean isAppUrl() {
		return appUrl;
	}


	public void setAppUrl(boolean appUrl) {
		this.appUrl = appUrl;
	}


	public void setKeepLive(boolean b) {
		isKeep = b;
	}
	public boolean getKeepLive() {
		return isKeep;
	}
	
	

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	/**
	 *
	 * 获取url
	 *
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置url
	 *
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 
	 * 获取字节数据
	 * 
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 设置字节数据
	 *
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 获取GET或者POST
	 * 
	 */
	public boolean isGet() {
		return get;
	}

	/**
	 * 设置GET或者POST
	 * 
	 */
	public void setGet(boolean get) {
		this.get = get;
	}



	public void setCookie(String coo) {
		cookie = coo;
	}

	public String getCookie(){
		return cookie;
	}


	public String toString(boolean post) {
		return "";
	}

}
