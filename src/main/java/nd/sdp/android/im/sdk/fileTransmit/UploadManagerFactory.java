package nd.sdp.android.im.sdk.fileTransmit;

/**
 * The upload manager of each conversation; as no upload is started here, one serves them all.
 */
public enum UploadManagerFactory {
    INSTANCE;

    private final CSFileUploadManager mManager = new CSFileUploadManager();

    public CSFileUploadManager getUploadManager(String conversationId) {
        return mManager;
    }
}
