package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Who a chat is with: a person or a group.
 */
public enum MessageEntity {
    PERSON, GROUP;

    /** The entity of a chat with the uri: a group's when the chat is a group chat. */
    public static MessageEntity getType(String uri, boolean isGroup) {
        return isGroup ? GROUP : PERSON;
    }
}
