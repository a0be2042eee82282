package nd.sdp.android.im.core.im.imCore.codec.manager;

import com.nd.sdp.core.aidl.IMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.crossprocess.operation.SendMessage;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * The core's operations through the transport: sends a message, and keeps each one sent, by its
 * sequence number, until the server's answer comes.
 */
public class CoreOperator implements ICacheOperator {

    private final Map<Long, SDPMessageImpl> mSending = new ConcurrentHashMap<Long, SDPMessageImpl>();

    public void sendMessage(SDPMessageImpl message) {
        new SendMessage(IMSDKGlobalVariable.getContext(), this, message).doRequest();
    }

    @Override
    public void addCacheMessage(IMessage msg) {
        mSending.put(msg.getMsgSeq(), (SDPMessageImpl) msg);
    }

    /** The message sent with this sequence number, no longer waiting; null when none waits. */
    public SDPMessageImpl removeCacheMessage(long msgSeq) {
        return mSending.remove(msgSeq);
    }

    public boolean isMessageSending(SDPMessageImpl message) {
        return mSending.containsKey(message.getMsgSeq());
    }
}
