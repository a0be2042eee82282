package nd.sdp.android.im.sdk.im.conversation;

import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * A conversation of the signed-in user, got from _IMManager.instance.getConversation(id).
 */
public interface IConversation {

    String getConversationId();

    /** Whom the conversation is with: for one-to-one, the other user's uid. */
    String getChatterURI();

    /**
     * Sends a message (a new one, or again one whose send failed): it is stored as SEND_SENDING and
     * handed to the transport; MessageDispatcher tells when it turns SEND_SUCCESS or SEND_FAIL.
     */
    void sendMessage(ISDPMessage message);

    /** Deletes the message from the conversation; false when it was not in it. */
    boolean deleteMessage(ISDPMessage message);

    /** Up to count messages before the given one (null: the latest ones), oldest first. */
    List<ISDPMessage> getEarlierMessages(ISDPMessage before, int count);

    /** The latest message, or null when there is none. */
    ISDPMessage getLatestMessage();

    /** Marks every message of the conversation read. */
    void setAllMessagesRead();
}
