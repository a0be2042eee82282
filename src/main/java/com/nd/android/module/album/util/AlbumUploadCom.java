/*
 * Uploads one image to the content service and blocks the caller until the upload listener reports
 * back. Non-GIF images are first scaled into a temp copy. Width and height are read without
 * decoding pixels and sent as metadata. The result holds the file id (empty after a failure),
 * width and height. It returns null when the path is empty, the temp dir is unavailable, scaling
 * fails or the upload cannot be started.
 */
package com.nd.android.module.album.util;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nd.android.sdp.im.common.lib.Utils;
import com.nd.android.sdp.im.common.lib.exception.ScaleException;
import com.nd.contentService.ContentServiceTransmitListener;
import com.nd.contentService.ContentServiceUploadEntity;
import com.nd.contentService.ContentService_Upload;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AlbumUploadCom {
	/**
	 * Monitor shared by the waiting caller and the listener callbacks; isUploadFinish and mFid
	 * carry the result across.
	 */
	private Object oWait = new Object();
	private boolean isUploadFinish = false;

	private String mFid = "";

	/***
	 * 上传图片至content
	 * 
	 * @param oPath
	 * @param repositoryID
	 * @return[0]fid, [1]width, [2]height
	 */
	public String[] uploadImage(Activity ctx, String oPath, String repositoryID) {
		if (TextUtils.isEmpty(oPath))
			return null;
		File oFile = new File(oPath);
		// GIF files skip scaling and are uploaded from the original path, so they are never
		// deleted afterwards.
		boolean isGif = oFile.getName().toLowerCase().endsWith("gif");
		if (!isGif) {
			String sFilePath = FileUtils.getUploadTempDirPath(ctx);
			if (TextUtils.isEmpty(sFilePath))
				return null;
			// The temp copy keeps the source file name, e.g. /sdcard/a.jpg becomes
			// <tempdir>/a.jpg.
			oFile = new File(sFilePath + File.separator + oFile.getName());
			if (!oFile.exists())
				try {
					oFile.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			try {
				Utils.scaleImage(ctx, oPath,
						oFile.getAbsolutePath());
			} catch (ScaleException e1) {
				oFile.delete();
				return null;
			}
		}
		ContentService_Upload cs = new ContentService_Upload();
		ContentServiceUploadEntity oEntity = new ContentServiceUploadEntity();
		oEntity.fileName = oFile.getName();
		oEntity.file = oFile;
		oEntity.path = repositoryID;
		oEntity.uploadType = 1;
		BitmapFactory.Options oOptions = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no bitmap is allocated.
		oOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(oFile.toString(), oOptions);

		String[] sReturn = new String[3];
		JSONObject oMeta = new JSONObject();
		try {
			oMeta.put("width", oOptions.outWidth);
			sReturn[1] = String.valueOf(oOptions.outWidth);
			oMeta.put("height", oOptions.outHeight);
			sReturn[2] = String.valueOf(oOptions.outHeight);
			oEntity.metaJson = oMeta;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// getSession throws DaoException when no session can be obtained; the catch below
			// turns that into a null result and removes the temp copy.
			oEntity.session = SessionHolder.getInstance().getSession();
			cs.doUpload(ctx, oEntity, new ContentServiceTransmitListener() {

				@Override
				public void onSuccess(String sPath, String sFID, String sFileName) {
					if (oWait != null)
						synchronized (oWait) {
							mFid = sFID;
							// Set with the id under the lock, so the waiting thread cannot see the
							// flag before the id.
							isUploadFinish = true;
							oWait.notify();
						}
				}

				@Override
				public void onProgressed(String sFID, long nTotal,
						long nProgressCount) {

				}

				@Override
				public void onRefreshSession(
						ContentServiceUploadEntity contentServiceUploadEntity)
						throws ResourceException {

				}

				@Override
				public void onFail(String sFID, String sErrorMessage,
						int nErrorCode) {
					// Clearing the cached session makes the next upload fetch a fresh one from the
					// album service.
					SessionHolder.getInstance().clearSession();
					isUploadFinish = true;
					if (oWait != null)
						synchronized (oWait) {
							mFid = "";
							oWait.notify();
						}
				}

				@Override
				public boolean isCancelled(String sFID) {
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (!isGif)
				oFile.delete();
			return null;
		}

		// The flag is re-checked after every wakeup or interrupt, so the loop only leaves once a
		// callback has run. If the callback already ran before the loop, no wait happens.
		while (true)
			synchronized (oWait) {
				try {
					if (!isUploadFinish) {
						oWait.wait();
						continue;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				if (!isGif)
					oFile.delete();
				// Indexes 1 and 2 were filled before the upload started.
				sReturn[0] = mFid;
				return sReturn;
			}

	}

}
