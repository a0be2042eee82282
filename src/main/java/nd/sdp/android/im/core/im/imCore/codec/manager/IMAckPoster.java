package nd.sdp.android.im.core.im.imCore.codec.manager;

import android.os.Bundle;

import com.nd.sdp.core.IMTransportOperationType;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.crossprocess.operation.BaseMessageOperation;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

/**
 * Tells the server, through the transport, that an arrived message is taken (by its inbox msgId), so it
 * is not delivered again.
 */
public enum IMAckPoster {
    INSTANCE;

    public void ackMessage(final SDPMessageImpl message) {
        new BaseMessageOperation(IMSDKGlobalVariable.getContext(), null, message) {
            @Override
            public void doRequest() {
                Bundle bundle = genBundle(IMTransportOperationType.AckMessage.getValue());
                bundle.putLong("inboxMsgId", message.getInboxMsgId());
                getContext().startService(genIntent().putExtras(bundle));
            }
        }.doRequest();
    }
}
