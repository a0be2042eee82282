package nd.sdp.android.im.sdk.fileTransmit;

/**
 * The uploads of one conversation's files to the content service, and the messages waiting for them.
 * The IM screens of this program send no files, so no upload is started here: no file is uploading.
 */
public class CSFileUploadManager {

    public boolean isUploading(String path) {
        return false;
    }

    /** Never reached: no file is uploading, so no message waits for an upload. */
    public void addUploadListener(ICSFileUploadListener listener) {
    }
}
