package nd.sdp.android.im.core.im.imCore.codec.manager;

import com.nd.sdp.core.aidl.IMessage;

/**
 * Keeps the messages handed to the transport until the server answers for them.
 */
public interface ICacheOperator {
    void addCacheMessage(IMessage msg);
}
