/*
 * Holds a message file's metadata and runs its download. download checks the dentry id and marks
 * the file TRANSMITTING. A new background thread then streams the content-service response into
 * the app's cache directory, updating mProgress as a percentage. At the end it either sets mPath
 * with TRANSMIT_SUCCESS or records the error with TRANSMIT_FAIL. Status, progress and error are
 * volatile, so other threads can poll them while the download thread writes them. getTransmitFile
 * serves the local copy once mPath points at an existing file.
 */
package nd.sdp.android.im.core.im.fileImpl;

import android.text.TextUtils;

import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.FileTransmitStatus;
import nd.sdp.android.im.sdk.im.file.ISDPFile;

/**
 * The file of a message: its dentry id on the content service (url), name, size, md5, mime type and
 * local copy (path), with the state of its transfer.
 */
public class SDPFileImpl implements ISDPFile {

    private String mPath;
    private String mUrl;
    private String mName;
    private long mFilesize;
    private String mMd5;
    private String mMimeType;
    private SDPMessageImpl mMessage;
    /**
     * Stays null until a download starts; only download sets it.
     */
    private volatile FileTransmitStatus mStatus;
    private volatile double mProgress;
    private volatile Throwable mError;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getFilesize() {
        return mFilesize;
    }

    public void setFilesize(long filesize) {
        mFilesize = filesize;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setMessage(SDPMessageImpl message) {
        mMessage = message;
    }

    public FileTransmitStatus getStatus() {
        return mStatus;
    }

    public double getTransmitProgress() {
        return mProgress;
    }

    public Throwable getErrorMsg() {
        return mError;
    }

    public boolean isFileExists() {
        // True only when a path is set and a file exists there, so a path whose file has been
        // deleted counts as missing.
        return !TextUtils.isEmpty(mPath) && new File(mPath).exists();
    }

    /** The local copy; IMException when the file has none yet. */
    public File getTransmitFile() throws IMException {
        if (!isFileExists()) {
            throw new IMException(2, "file not on this device: " + mUrl);
        }
        return new File(mPath);
    }

    /**
     * Fetches the file from the content service into the app's cache (in the background); the status
     * goes TRANSMITTING, then TRANSMIT_SUCCESS with the path set, or TRANSMIT_FAIL with the error.
     */
    public void download() throws IMException {
        if (TextUtils.isEmpty(mUrl)) {
            throw new IMException(1, "file has no dentry id");
        }
        // A second call while a download is running returns at once instead of starting another
        // thread.
        if (mStatus == FileTransmitStatus.TRANSMITTING) {
            return;
        }
        mStatus = FileTransmitStatus.TRANSMITTING;
        mProgress = 0;
        // The target is <cacheDir>/im/<dentry id>_<name>, or the same path without the suffix when
        // the name is empty.
        final File target = new File(IMSDKGlobalVariable.getContext().getCacheDir(),
                "im/" + mUrl + (TextUtils.isEmpty(mName) ? "" : "_" + mName));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CsManager.getDownCsUrlByRangeDen(mUrl)).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IMException(conn.getResponseCode(), "download refused: " + mUrl);
                    }
                    // The total byte count comes from Content-Length when it is positive, and
                    // otherwise from the known file size.
                    long total = conn.getContentLength() > 0 ? conn.getContentLength() : mFilesize;
                    // Creates the cache's im directory, which must exist before the file stream
                    // can be opened.
                    target.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is a percentage; for example, 4096 of 8192 bytes gives 50.0.
                        // With no known total it stays 0.
                        mProgress = total > 0 ? done * 100.0 / total : 0;
                    }
                    out.close();
                    in.close();
                    // The path is set before the status turns TRANSMIT_SUCCESS, so a poller that
                    // sees success also finds the file.
                    mPath = target.getAbsolutePath();
                    mStatus = FileTransmitStatus.TRANSMIT_SUCCESS;
                } catch (Exception e) {
                    Logger.e("SDPFileImpl", "download " + mUrl + ": " + e);
                    mError = e;
                    mStatus = FileTransmitStatus.TRANSMIT_FAIL;
                }
            }
        }, "im-download").start();
    }
}
