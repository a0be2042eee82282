/*
 * Turns an arriving cross-process message into a decoded SDPMessageImpl for the notification
 * processors that extend this class. castMessage drops null input and messages whose owner uid is
 * not the current user. It then decodes the content through MessageDecoder and posts an ACK when
 * decoding fails. On success it copies the recall flag, platform type, origin, RECEIVED status,
 * sequence number and listen flag onto the decoded message.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;

import com.nd.sdp.core.aidl.IArriveMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.core.im.messageCodec.MessageDecoder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;

public abstract class BaseArriveMsgNotificationProcessor extends BaseNotificationProcessor{


    public BaseArriveMsgNotificationProcessor(Context pContext, int pOperation) {
        super(pContext, pOperation);
    }


    /**
     * 将大部份收到的接口的数据进行解析
     */
    protected SDPMessageImpl castMessage(IArriveMessage pMsg,MessageOrigin pOrigin){
        SDPMessageImpl chatMsg = null;

        // The do/while(false) lets each failed check break to the single return, so the result is
        // null for null input, for another user's message and for a decode failure.
        do{
            if(pMsg==null){
                break;
            }
            if (pMsg.getOwnerUid() != IMSDKGlobalVariable.getCurrentUid()){//数据非当前用户消息
                break;
            }
            chatMsg = MessageDecoder.parseChatContent(pMsg.getContent(), pMsg.getSenderUri(), pMsg.getMsgId(), pMsg.getTime(), pMsg.getInboxMsgId(), pMsg.getConversationId(), pMsg.isRead(),pMsg.getConvType());

            if(chatMsg==null){
                Logger.d("chatLog","castMessage error:"+pMsg.getInboxMsgId()+","+pMsg.toString());
                //解析失败,回应ACK
                SDPMessageImpl ack = new SDPMessageImpl();
                // The ACK carries only the raw message's time and inbox id, because there is no
                // decoded message to take them from.
                ack.setTime(pMsg.getTime());
                ack.setInBoxMsgId(pMsg.getInboxMsgId());
                IMAckPoster.INSTANCE.ackMessage(ack);
                break;
            }

            //chatMsg 构造成功。进一步处理。

            if(pMsg.isRecall()){
                chatMsg.setRecallFlag(RecallFlag.RECALL_RECEIVED.getValue());
            }

            chatMsg.setPlatformType(pMsg.getPlatformType());
            chatMsg.setMessageOrigin(pOrigin);
            //设置消息入库状态
            chatMsg.setStatus(MessageStatus.RECEIVED);
            //设置消息的MsgSeq
            chatMsg.setMsgSeq(pMsg.getMsgSeq());
            //设置监听
            chatMsg.setIsListen(pMsg.isListen());
        }while(false);

        return chatMsg;
    }



}
