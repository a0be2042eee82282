package nd.sdp.android.im.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.nd.sdp.core.IMTransportOperationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.crossprocess.operation.BaseMessageOperation;
import nd.sdp.android.im.core.im.conversation.ConversationImpl_P2P;
import nd.sdp.android.im.core.im.imCore.codec.manager.CoreOperator;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.sdk.friend.MyFriends;
import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * The IM SDK's entry: the signed-in user's conversations and the core's operations. On first use for a
 * user it starts the transport, which connects the user to the IM server.
 */
public enum _IMManager {
    instance;

    private final CoreOperator mCoreOperator = new CoreOperator();
    private final Map<String, IConversation> mConversations = new ConcurrentHashMap<String, IConversation>();
    private Context mContext;
    private long mUid;

    private final MyFriends mMyFriends = new MyFriends();

    /** The signed-in user's friends, friend groups and friend requests. */
    public MyFriends getMyFriends() {
        return mMyFriends;
    }

    public CoreOperator getCoreOperator() {
        return mCoreOperator;
    }

    /**
     * The one-to-one conversation whose id is the other user's uid, made on first use; null for an empty
     * id.
     */
    public IConversation getConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        start();
        IConversation conversation = mConversations.get(conversationId);
        if (conversation == null) {
            conversation = new ConversationImpl_P2P(conversationId);
            mConversations.put(conversationId, conversation);
        }
        return conversation;
    }

    /** The conversations: those with messages, the latest first, then those without any yet. */
    public List<IConversation> getAllConversations() {
        start();
        List<IConversation> list = new ArrayList<IConversation>();
        for (String id : MessageDbOperator.getConversationIds()) {
            list.add(getConversation(id));
        }
        for (IConversation conversation : mConversations.values()) {
            if (!list.contains(conversation)) {
                list.add(conversation);
            }
        }
        return list;
    }

    /** Deletes the conversation with its messages, so that it leaves the list of conversations. */
    public void removeConversation(String conversationId) {
        if (!TextUtils.isEmpty(conversationId)) {
            MessageDbOperator.deleteConversation(conversationId);
            mConversations.remove(conversationId);
        }
    }

    /**
     * For a new user or program context: forgets the conversations, starts the transport and loads the
     * user's local friends.
     */
    public synchronized void start() {
        Context context = IMSDKGlobalVariable.getContext();
        long uid = IMSDKGlobalVariable.getCurrentUid();
        if (context != mContext || uid != mUid) {
            mContext = context;
            mUid = uid;
            mConversations.clear();
            new BaseMessageOperation(context, mCoreOperator, null) {
                @Override
                public void doRequest() {
                    getContext().startService(genIntent().putExtras(genBundle(IMTransportOperationType.Login.getValue())));
                }
            }.doRequest();
            mMyFriends.followSignIn();
        }
    }

    /** At sign-out: forgets the user and the local friends, so that the next sign-in starts the IM again. */
    public synchronized void stop() {
        mContext = null;
        mUid = 0;
        mConversations.clear();
        mMyFriends.followSignIn();
    }
}
