package nd.sdp.android.im.sdk.im.conversation;

/**
 * 群未读信息实体，描述了某一条消息在群里的未读人数以及at自己的消息数
 */
public class GroupReceiptInfo {
    /**
     * 消息Id
     */
    public long msgId;
    /**
     * 未读人数
     */
    public int unreadCount;
    /**
     * at自己的消息数
     */
    public int totalAt;
}
