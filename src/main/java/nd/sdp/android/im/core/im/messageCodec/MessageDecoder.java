package nd.sdp.android.im.core.im.messageCodec;

import nd.sdp.android.im.core.im.imUtils.IMSDKMessageUtils;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * Turns the content of an arrived message ("Name:Value" header lines, a blank line, the body) into the
 * message of its content type.
 */
public final class MessageDecoder {

    private static final String CONTENT_TYPE = "Content-Type";

    private MessageDecoder() {
    }

    /**
     * The message, or null when the content has no body or its conversation type, content type or body
     * cannot be read.
     */
    public static SDPMessageImpl parseChatContent(String content, String senderUri, long msgId, long time,
                                                  long inboxMsgId, String conversationId, boolean isRead,
                                                  int convType) {
        EntityGroupType type = EntityGroupType.getType(convType);
        if (content == null || type == null) {
            return null;
        }
        int split = content.indexOf("\r\n\r\n");
        int bodyStart = split + 4;
        if (split < 0) {
            split = content.indexOf("\n\n");
            bodyStart = split + 2;
        }
        if (split < 0) {
            return null;
        }
        String header = content.substring(0, split);
        SDPMessageImpl message = new SDPMessageImpl();
        message.setRawMessage(content.substring(bodyStart));
        message.setSender(senderUri);
        message.setMsgId(msgId);
        message.setTime(time);
        message.setInBoxMsgId(inboxMsgId);
        message.setConversationId(conversationId);
        message.setRead(isRead);
        message.setEntityGroupType(type);
        message.setHeader(header);
        message.setContentType(IMSDKMessageUtils.getHeaderMap(header).get(CONTENT_TYPE));
        return message.unpackMessage();
    }
}
