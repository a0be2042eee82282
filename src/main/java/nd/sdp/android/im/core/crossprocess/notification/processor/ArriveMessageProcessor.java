package nd.sdp.android.im.core.crossprocess.notification.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IArriveMessage;

import nd.sdp.android.im.core.crossprocess.notification.BaseArriveMsgNotificationProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

/**
 * A message arrived online: it is stored, acked, and told to the listeners; one stored before (the same
 * msgId in its conversation) is only acked again.
 */
public class ArriveMessageProcessor extends BaseArriveMsgNotificationProcessor {

    public ArriveMessageProcessor(Context pContext, int pOperation) {
        super(pContext, pOperation);
    }

    @Override
    public void procNotification(Bundle pData) {
        IArriveMessage arrived = pData.getParcelable("MSG");
        SDPMessageImpl message = castMessage(arrived, MessageOrigin.ONLINE);
        if (message == null) {
            return;
        }
        boolean isNew = MessageDbOperator.saveOrUpdate(message);
        IMAckPoster.INSTANCE.ackMessage(message);
        if (isNew) {
            MessageDispatcher.instance.onMessageReceived(message);
        }
    }
}
