/*
 * Completes a sent message once the transport reports the server's answer. The message is taken
 * from the core operator's cache by its sequence number, then marked failed or successful. It is
 * then saved to the message store and published on the status-changed stream.
 */
package nd.sdp.android.im.core.crossprocess.notification.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * The server's answer to a sent message: SEND_SUCCESS with the server's msgId and time, or SEND_FAIL when
 * it refused; the message is saved and told to the listeners.
 */
public class SendMessageResultProcessor extends BaseNotificationProcessor {

    public SendMessageResultProcessor(Context pContext, int pOperation) {
        super(pContext, pOperation);
    }

    @Override
    public void procNotification(Bundle pData) {
        SDPMessageImpl message = _IMManager.instance.getCoreOperator().removeCacheMessage(pData.getLong("msgSeq"));
        // A result whose sequence number has no cached message ends here, with nothing saved or
        // published.
        if (message == null) {
            return;
        }
        // Only the presence of the "error" key decides failure; its text is used for the log line
        // alone.
        if (pData.containsKey("error")) {
            Logger.w("chatLog", "send refused: " + message.getDebugString() + ", " + pData.getString("error"));
            message.setStatus(MessageStatus.SEND_FAIL);
        } else {
            // The server's msgId replaces the provisional negative id that ConversationImpl gave
            // the message before sending.
            message.setMsgId(pData.getLong("msgId"));
            message.setTime(pData.getLong("time"));
            message.setStatus(MessageStatus.SEND_SUCCESS);
        }
        MessageDbOperator.saveOrUpdate(message);
        MessageDispatcher.instance.onMessageStatusChanged(message);
    }
}
