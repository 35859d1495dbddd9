/*
 * Carries the inputs for building one outgoing message: app id and key, query text and type, voice
 * and image details, and a map of extra parameters. It is a plain bean, and getQueryType is the
 * only getter that derives a value. appid, appkey, query, queryType, hintId and speechId start as
 * "". imMessageType, the three image URLs, contentType, request_from and client_query_intent start
 * as null.
 */
package com.baidu.duersdk.message;

import android.text.TextUtils;

import java.util.HashMap;

public class SendMessageData {

	private String appid = "";
	private String appkey = "";
	private String query = "";  //query查询内容
	private String queryType = "";  //query查询类型
	private String hintId = "";
	
	private String speechId = "";  //voiceId
	private String imMessageType;  //messageType
	
	private boolean iswisecall = false;  //true语音
	
	private String remoteImgUrl;
	private String thumbnailImgUrl;
	private String oriImageUrl;

	
	private String contentType;
	private String request_from;
	private String client_query_intent;
	/**
	 * Starts as an empty map, so getExtraParamMap returns non-null unless setExtraParamMap was
	 * given null.
	 */
	private HashMap<String,Object> extraParamMap = new HashMap<String, Object>();
	
	

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * A null or empty queryType reads back as "11"; for example, setQueryType("") followed by
	 * getQueryType() returns "11".
	 */
	public String getQueryType() {
		return !TextUtils.isEmpty(queryType) ? queryType : "11";
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getHintId() {
		return hintId;
	}

	public void setHintId(String hintId) {
		this.hintId = hintId;
	}

	public String getSpeechId() {
		return speechId;
	}

	public void setSpeechId(String speechId) {
		this.speechId = speechId;
	}

	public String getImMessageType() {
		return imMessageType;
	}

	public void setImMessageType(String imMessageType) {
		this.imMessageType = imMessageType;
	}

	public boolean iswisecall() {
		return iswisecall;
	}

	public void setIswisecall(boolean iswisecall) {
		this.iswisecall = iswisecall;
	}

	public String getRemoteImgUrl() {
		return remoteImgUrl;
	}

	public void setRemoteImgUrl(String remoteImgUrl) {
		this.remoteImgUrl = remoteImgUrl;
	}

	public String getThumbnailImgUrl() {
		return thumbnailImgUrl;
	}

	public void setThumbnailImgUrl(String thumbnailImgUrl) {
		this.thumbnailImgUrl = thumbnailImgUrl;
	}

	public String getOriImageUrl() {
		return oriImageUrl;
	}

	public void setOriImageUrl(String oriImageUrl) {
		this.oriImageUrl = oriImageUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getRequest_from() {
		return request_from;
	}

	public void setRequest_from(String request_from) {
		this.request_from = request_from;
	}

	public String getClient_query_intent() {
		return client_query_intent;
	}

	public void setClient_query_intent(String client_query_intent) {
		this.client_query_intent = client_query_intent;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	
    /**
     * Returns the live map, so callers can add entries to it directly.
     */
    public HashMap<String,Object> getExtraParamMap() {
		return extraParamMap;
	}

	/**
	 * Replaces the reference rather than merging, so earlier entries are dropped and later changes
	 * to the passed map show through here.
	 */
	public void setExtraParamMap(HashMap<String,Object> extraParamMap) {
		this.extraParamMap = extraParamMap;
	}
}
