package nd.sdp.android.im.core.im.conversation;

import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * The conversation with one user; its id is that user's uid.
 */
public class ConversationImpl_P2P extends ConversationImpl {

    public ConversationImpl_P2P(String conversationId) {
        super(conversationId);
    }

    @Override
    protected EntityGroupType getEntityGroupType() {
        return EntityGroupType.P2P;
    }

    @Override
    public String getChatterURI() {
        return mConversationId;
    }
}
