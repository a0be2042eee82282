/*
 * Backs a conversation with the message store and the core operator. sendMessage stamps an
 * outgoing message with this conversation, the current user as sender, the subclass's entity group
 * type, a provisional id, the time and SEND_SENDING. It then packs, stores and hands the message
 * to the core operator, and SendMessageResultProcessor completes it later. The read methods query
 * the store by conversation id.
 */
package nd.sdp.android.im.core.im.conversation;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * A conversation of the signed-in user; its messages are in the message store. A subclass gives whom it
 * is with.
 */
public abstract class ConversationImpl implements IConversation {

    protected final String mConversationId;

    protected ConversationImpl(String conversationId) {
        mConversationId = conversationId;
    }

    protected abstract EntityGroupType getEntityGroupType();

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public void sendMessage(ISDPMessage message) {
        SDPMessageImpl msg = (SDPMessageImpl) message;
        msg.setConversationId(mConversationId);
        msg.setSender(IMSDKGlobalVariable.getCurrentUri());
        msg.setEntityGroupType(getEntityGroupType());
        // until the server gives its msgId, the negative sequence number keeps (conversationId, msgId) unique
        if (msg.getMsgId() <= 0) {
            msg.setMsgId(-msg.getMsgSeq());
        }
        msg.setTime(System.currentTimeMillis());
        msg.setRead(true);
        msg.setStatus(MessageStatus.SEND_SENDING);
        msg.packMessage();
        // The message is stored with status SEND_SENDING before it goes to the transport, so the
        // store holds it even if no result ever arrives.
        MessageDbOperator.saveOrUpdate(msg);
        _IMManager.instance.getCoreOperator().sendMessage(msg);
    }

    @Override
    public boolean deleteMessage(ISDPMessage message) {
        // Returns false without touching the store when the message is not an SDPMessageImpl or
        // belongs to another conversation.
        return message instanceof SDPMessageImpl && mConversationId.equals(message.getConversationId())
                && MessageDbOperator.delete((SDPMessageImpl) message);
    }

    @Override
    public List<ISDPMessage> getEarlierMessages(ISDPMessage before, int count) {
        return new ArrayList<ISDPMessage>(MessageDbOperator.getEarlierMessages(mConversationId, (SDPMessageImpl) before, count));
    }

    @Override
    public ISDPMessage getLatestMessage() {
        return MessageDbOperator.getLatestMessage(mConversationId);
    }

    @Override
    public void setAllMessagesRead() {
        MessageDbOperator.setAllMessagesRead(mConversationId);
    }
}
