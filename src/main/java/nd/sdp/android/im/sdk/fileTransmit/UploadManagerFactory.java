package nd.sdp.android.im.sdk.fileTransmit;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One upload manager per conversation.
 */
public enum UploadManagerFactory {
    INSTANCE;

    private final ConcurrentHashMap<String, CSFileUploadManager> mManagers = new ConcurrentHashMap<String, CSFileUploadManager>();

    public CSFileUploadManager getUploadManager(String conversationId) {
        return mManagers.computeIfAbsent(conversationId, id -> new CSFileUploadManager());
    }
}
