/*
 * Downloads a message's file through ContentService and records the finished download in a local
 * table. doRequest stores the file and its message in the inherited fields. It turns the file's
 * url into a download URL and passes a local target file and the inherited listeners to
 * doDownload. Any failure before the transfer starts goes straight to transmitListener.onFail.
 * processSuccess reads the same fields, so it does nothing unless doRequest has already set them.
 */
package nd.sdp.android.im.core.im.httpCom.com;

import android.text.TextUtils;

import com.nd.contentService.ContentService;
import com.nd.contentService.ContentServiceException;

import java.io.File;

import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.orm.fileDb.fileDao.DownloadFileDao;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.FileTransmitStatus;

public class FileTransmit_Download extends AbstractTransmit {

	@Override
	public void doRequest(SDPFileImpl sdpFile) throws ContentServiceException {
		// A null file is reported with code 0, and the method returns before the shared fields are
		// touched.
		if (sdpFile == null) {
			transmitListener.onFail("download fail", "null sdp file", 0);
			return;
		}
		
		file = sdpFile;
		message = sdpFile.getMessage();
		String dentryId = file.getUrl();
		// The value from getUrl is used as the dentry id, both to build the URL and in the
		// download call.
		String url = ContentService.instance.getDownloadFileUrl(dentryId);

		File downloadFile;
		try {
			downloadFile = file.getTransmitFile();
			if (downloadFile == null)
				transmitListener.onFail(url, "create file fail on downloading", 0);
			else
				ContentService.instance.doDownload(url, dentryId, 0, downloadFile, transmitListener, exceptionListener);
		} catch (IMException e) {
			transmitListener.onFail(url, e.getMessage(), 0);
		}
	}

	@Override
	protected void processSuccess(String path, String md5) {
		if (file == null || message == null) {
			return;
		}
		
		// An md5 reported by the transfer replaces the stored one only when it is non-empty.
		if (!TextUtils.isEmpty(md5)) {
			file.setMd5(md5);
		}
		file.setPath(path);
		file.onSuccess();

		DownloadFileDao fileDao = new DownloadFileDao();
		String fileUrl = file.getUrl();
		// The record key is the local message id joined to the file url, and a row is inserted
		// only when that key has no stored path. A repeated success therefore adds no second row.
		String filePath = fileDao.queryFilepath(message.getLocalMsgID() + fileUrl);// 文件已经下载，不执行如下操作
		if (TextUtils.isEmpty(filePath)) {
			fileDao.insert(message.getLocalMsgID() + fileUrl, FileTransmitStatus.TRANSMITTING.getValue(), file.getFilesize(), file.getFilesize(), file.getPath(), fileUrl);
		}
	}

	@Override
	protected void processProgress(long cur, long total) {
		super.processProgress(cur, total);
	}

}
