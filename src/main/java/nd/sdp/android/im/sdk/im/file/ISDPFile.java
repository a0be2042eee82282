package nd.sdp.android.im.sdk.im.file;

import java.io.File;

import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.FileTransmitStatus;

/**
 * The file of a message. Its url is the content service's dentry id; its path the local copy.
 */
public interface ISDPFile {
    String getPath();

    String getUrl();

    String getName();

    long getFilesize();

    String getMd5();

    String getMimeType();

    FileTransmitStatus getStatus();

    double getTransmitProgress();

    Throwable getErrorMsg();

    boolean isFileExists();

    File getTransmitFile() throws IMException;

    void download() throws IMException;
}
