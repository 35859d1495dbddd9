/*
 * Routes contact and song uploads to UploadContactManager or UploadSongsManager by UploadType.
 * Construction in the configured runtime process retries both stored lists, and uploadInfo checks,
 * saves and starts an upload, reporting through a callback.
 */
package com.baidu.duersdk.upload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duersdk.DuerSDKImpl;
import com.baidu.duersdk.upload.statistics.UploadStaticsUtil;
import com.baidu.duersdk.utils.DebugUtil;

public class UploadImpl implements UploadInterface {

	public UploadImpl(Context mContext) {
		String runtimeProcessName = DuerSDKImpl.getSdkConfig().getRuntimeProcessName();
		String processName = DebugUtil.getCurProcessName(mContext);
		// Only the configured runtime process resends stored lists, so other processes of the app
		// create the object without uploading.
		if (runtimeProcessName.equals(processName)) {
			checkAndUploadLocalInfo(mContext);
		}
	}

	private void checkAndUploadLocalInfo(Context mContext) {
		startUploadInfo(UploadType.CONTACTS, mContext);
		startUploadInfo(UploadType.SONGS, mContext);
	}


	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * 检查是否需要提交联系人或歌曲信息
	 * @param type
	 * @param mContext
	 * @param infos
	 * @return
	 */
	@Override
	public boolean checkNeedUpload(UploadType type, Context mContext, String infos) {
		// A type matched by neither case leaves the result false.
		boolean result = false;
		switch (type) {
			case CONTACTS:
				result = UploadContactManager.getInstance().checkNeedUpload(mContext, infos);
				break;
			case SONGS:
				result = UploadSongsManager.getInstance().checkNeedUpload(mContext, infos);
				break;
		}
		return result;
	}

	/**
	 * 保存需要上传的联系人或歌曲信息
	 * @param type
	 * @param mContext
	 * @param infos
	 */
	private void saveInfo(UploadType type, Context mContext, String infos) {
		switch (type) {
			case CONTACTS:
				UploadContactManager.getInstance().saveContacts(mContext, infos);
				break;
			case SONGS:
				UploadSongsManager.getInstance().saveSongs(mContext, infos);
				break;
		}
	}

	/**
	 * 开始上传信息
	 * @param type
	 * @param mContext
	 */
	private void startUploadInfo(UploadType type, Context mContext) {
		switch (type) {
			case CONTACTS:
				UploadContactManager.getInstance().startUploadContact(mContext);
				break;
			case SONGS:
				UploadSongsManager.getInstance().startUploadSongs(mContext);
				break;
		}
	}

	@Override
	public void uploadInfo(UploadType type, String infos, Context mContext,
						   UploadCallBack uploadCallBack) {
		// Failure codes: 2001 for empty infos, 2002 for a null context, 2003 for any exception
		// while checking or uploading.
		if (TextUtils.isEmpty(infos)) {
			uploadCallBack.onFailure(2001,"json error");
			return;
		}
		if (mContext == null){
			uploadCallBack.onFailure(2002,"context is null");
			return;
		}
		try {
			if(checkNeedUpload(type, mContext, infos)){
				// The insert time is saved before the upload starts so the statistics reported
				// after the request can read it.
				UploadStaticsUtil.saveLastInsertTime(mContext);
				saveInfo(type, mContext, infos);
				startUploadInfo(type, mContext);
			}
			// Success is reported even when no upload was needed, because the data already matches
			// what was sent.
			uploadCallBack.onSucess();
		} catch (Exception e) {
			e.printStackTrace();
			uploadCallBack.onFailure(2003,"other error");
		}
	}

	@Override
	public void destory() {

	}


}
