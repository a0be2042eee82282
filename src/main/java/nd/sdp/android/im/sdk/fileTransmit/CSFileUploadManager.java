package nd.sdp.android.im.sdk.fileTransmit;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The uploads of one conversation's files to the content service, by local path, and the messages
 * waiting for them. The IM screens of this program send no files, so no upload is started here.
 */
public class CSFileUploadManager {

    private final Set<String> mUploading = ConcurrentHashMap.newKeySet();
    private final List<ICSFileUploadListener> mListeners = new CopyOnWriteArrayList<ICSFileUploadListener>();

    public boolean isUploading(String path) {
        return path != null && mUploading.contains(path);
    }

    public void addUploadListener(ICSFileUploadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
