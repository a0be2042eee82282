/*
 * Group and conference conversation that adds @-mention and read-receipt tracking to
 * ConversationImpl. Incoming unread messages that mention the user are added to the @ extension,
 * recalls remove them, syncReadMessage prunes them by message id, and setAllMessagesRead deletes
 * the whole extension. Receipt summaries for the user's own messages become "unread/total" ext
 * values and are pushed to getReceiptObservable subscribers. Extensions live in mExtManager, and
 * the latest message is cached in mLastMessage.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.ReceiptSummary;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.messageDb.MessageDbOperator;
import nd.sdp.android.im.core.utils.ArrayUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.AtMeInfo;
import nd.sdp.android.im.sdk.im.conversation.GroupReceiptInfo;
import nd.sdp.android.im.sdk.im.conversation.IConversationExt;
import nd.sdp.android.im.sdk.im.conversation.IConversationExt_At;
import nd.sdp.android.im.sdk.im.conversation.IConversationExt_Listener;
import nd.sdp.android.im.sdk.im.conversation.IConversation_GRP;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 群组会话实现类
 */
public class ConversationImpl_GRP extends ConversationImpl implements IConversation_GRP {

    /**
     * A PublishSubject delivers each batch only to subscribers present at onNext time; earlier
     * batches are not replayed.
     */
    protected PublishSubject<List<GroupReceiptInfo>> mReceiptSubject = PublishSubject.create();

    public ConversationImpl_GRP(ConversationBean bean) {
        super(bean);
        // Only beans whose entity group value is GROUP or CNF are accepted. super(bean) runs
        // before this check, so the parent constructor still receives a null bean.
        if (bean == null
                || (bean.getEntityGroupValue() != EntityGroupType.GROUP.getValue()
                && bean.getEntityGroupValue() != EntityGroupType.CNF.getValue())) {
            throw new IllegalArgumentException("ConversationBean is null or EntityGroupType is not EntityGroupType.GROUP");
        }
    }

    @Override
    protected void subClassProcessMessageReceived(SDPMessageImpl message) {
        // The listener extension is set and saved only when it exists and is not yet valid, so
        // repeated listen messages do not rewrite it.
        if (message.isListen()) {//如果是监听的会话消息,设置监听
            IConversationExt_Listener iConversationExt_Listener = getExtraInfo(IConversationExt_Listener.class);
            if (iConversationExt_Listener != null && !iConversationExt_Listener.isValid()) {
                ((ConversationExt_Listener) iConversationExt_Listener).setListener();
                saveOrUpdateExtraInfo(iConversationExt_Listener);
            }
        }
        // Mentions that are already read are not recorded.
        if (message.isAtMe() && !message.isRead()) {
            addAtMessage(message);
        }
    }

    @Override
    protected boolean subClassProcessMessageSend(SDPMessageImpl message) {
        return false;
    }

    //添加@消息
    private void addAtMessage(SDPMessageImpl message) {
        // The extension found for IConversationExt_At is cast to ConversationExt_At and saved back
        // after the change.
        ConversationExt_At ext_at = (ConversationExt_At) mExtManager.getExtraInfo(IConversationExt_At.class);
        if (ext_at != null) {
            ext_at.addAtMessage(message);
            mExtManager.saveOrUpdate(ext_at);
        }
    }

    //删除@消息
    private void removeAtMessage(SDPMessageImpl message) {
        ConversationExt_At ext_at = (ConversationExt_At) mExtManager.getExtraInfo(IConversationExt_At.class);
        if (ext_at != null) {
            ext_at.removeAtMsg(message);
            mExtManager.saveOrUpdate(ext_at);
        }
    }


    @Override
    public String getConversationId() {
        return mBean.getConversationId();
    }


    /**
     * 消息撤回 @接口
     * 同时将@数据清除
     */
    @Override
    public void onMessageRecalled(SDPMessageImpl pMessage) {
        // The mention entry is removed before the common recall processing runs.
        if (pMessage.isAtMe()) {
            //删除@列表信息
            this.removeAtMessage(pMessage);
        }
        this.commonProcessOnMessageRecalled(pMessage);
    }

    @Override
    public boolean deleteMessage(ISDPMessage pMessage) {
        return this.commonProcessOnDeleteMessage(pMessage);
    }

    @Override
    public boolean deleteAllMessages() {
        return this.commonProcessOnDeleteAllMessages();
    }

    @Override
    public ISDPMessage getLatestMessage() {
        // On a cache miss the latest message is loaded from the database and passed to
        // resetLastMsg; otherwise the cached message is returned.
        ISDPMessage msg = null;
        if (mLastMessage.get() == null) {
            msg = MessageDbOperator.getLatestMessage(getConversationId());
            resetLastMsg(msg);
        } else {
            msg = mLastMessage.get();
        }

        return msg;
    }

    public void syncReadMessage(long pMsgId) {
        // This looks up the mention extension by the key "AT" rather than by class.
        ConversationExt_At atExt = (ConversationExt_At) mExtManager.getExtraInfoByKey("AT");
        if (atExt != null && atExt.isValid()) {
            ArrayList<AtMeInfo> infos = atExt.getAtMsgList();
            // Iterating a copy lets entries be removed from the live list without breaking the
            // loop. E.g. ids 5, 8 and 12 with pMsgId 8 remove 5 and 8 and keep 12.
            ArrayList<AtMeInfo> infosCpy = new ArrayList<>(infos);//复制出一个容量为原大小的数组

            boolean isRemoved = false;
            for (AtMeInfo info : infosCpy) {//循环判断 删除消息ID小于或等于参数msgId的@信息
                if (info.getMessageId() <= pMsgId) {//删除本地@信息
                    infos.remove(info);
                    isRemoved = true;
                }
            }
            // The extension is persisted only when at least one entry was removed.
            if (isRemoved) {
                mExtManager.saveOrUpdate(atExt);
            }

        }
    }

    @Override
    public List<ISDPMessage> getEarlierMessages(ISDPMessage pMessage, int pCount) {
        return getEarlierMessagesCommon(pMessage, pCount);
    }

    /**
     * For each summary, the message is loaded by conversation message id; only the user's own
     * messages with a non-empty @ list produce receipt info.
     */
    public void notifyMessageBeRead(List<ReceiptSummary> summaries) {
        //更新消息状态
        if (!ArrayUtils.isEmpty(summaries)) {
            List<GroupReceiptInfo> receiptInfoList = new ArrayList<>();
            for (ReceiptSummary s : summaries) {
                long msgId = s.getConvMsgId();
                SDPMessageImpl message = MessageDbOperator.getMessageByMsgId(getConversationId(), msgId);
                if (message != null && message.isFromSelf()) {
                    String[] atList = message.getAtUids();
                    if (atList == null || atList.length == 0) {
                        continue;
                    }
                    int totalAt = atList.length;
                    int unRead = s.getUnreadNum();
                    // The unread count is clamped to the number of @ uids. E.g. 3 uids with 5
                    // unread gives "3/3", and 0 unread stores "0".
                    if (unRead > totalAt) {
                        unRead = totalAt;
                    }
                    if (unRead == 0) {
                        message.addExtValue(ISDPMessage.EXT_KEY_RECEIPT, "0", true);
                    } else {
                        message.addExtValue(ISDPMessage.EXT_KEY_RECEIPT, unRead + "/" + totalAt, true);
                    }
                    GroupReceiptInfo info = new GroupReceiptInfo();
                    info.msgId = msgId;
                    info.totalAt = totalAt;
                    info.unreadCount = unRead;
                    receiptInfoList.add(info);
                }
            }
            // One batch is emitted per call, and nothing is emitted when no summary matched.
            if (!ArrayUtils.isEmpty(receiptInfoList)) {
                mReceiptSubject.onNext(receiptInfoList);
            }
        }
    }

    /**
     * Collects the user's own receipt-QoS messages whose receipt value is not "0", the value
     * stored when nothing is unread, and asks the core operator for their summaries.
     */
    private void getConvMsgReceiptSummary(List<ISDPMessage> list) {
        if (!ArrayUtils.isEmpty(list)) {
            ArrayList<Long> needUpdateIds = new ArrayList<>();
            for (ISDPMessage message : list) {
                if (((SDPMessageImpl) message).getQosFlag() == SDPMessageImpl.RECEIPT
                        && message.isFromSelf() && !"0".equals(message.getExtraValue(ISDPMessage.EXT_KEY_RECEIPT))) {
                    needUpdateIds.add(message.getMsgId());
                }
            }
            int len = needUpdateIds.size();
            if (len == 0) {
                return;
            }
            // The boxed ids are copied into a primitive array for the core call.
            long[] msgIds = new long[len];
            for (int i = 0; i < len; i++) {
                msgIds[i] = needUpdateIds.get(i);
            }
            _IMManager.instance.getCoreOperator().getConvMsgReceiptSummary(getConversationId(), msgIds);

        }
    }

    @Override
    public boolean setAllMessagesRead() {
        // The result is true only when the common step succeeds and an @ extension exists;
        // otherwise it is false, even if the common step succeeded.
        if (setAllMessagesReadCommonProcess()) {
            IConversationExt iConversationExt_At = this.getExtraInfo(IConversationExt_At.class);
            if (iConversationExt_At != null) {
                List<AtMeInfo> atMeInfoList = ((ConversationExt_At) iConversationExt_At).getAtMsgList();
                List<ConvMsgInfo> result = new ArrayList<>();
                for (AtMeInfo info : atMeInfoList) {
                    ConvMsgInfo convMsgInfo = new ConvMsgInfo(info.getMessageId(), info.getSenderUid());
                    result.add(convMsgInfo);
                }
                if (!result.isEmpty()) {
                }
                //删除本地@信息
                this.mExtManager.delete(iConversationExt_At);
                return true;
            }
        }
        return false;
    }

    @Override
    public Observable<List<GroupReceiptInfo>> getReceiptObservable() {
        // asObservable hides the subject, so callers can subscribe but cannot push values.
        return mReceiptSubject.asObservable();
    }

    @Override
    protected void initMessageParam(@NonNull SDPMessageImpl message) {
        initMessageParamCommon(message);
    }
}
