/*
 * Bottom menu entry for sending flowers to the peer of a one-to-one chat. It shows a fixed string
 * and a fixed drawable from resources. On click it passes the peer's URI to
 * IMComponent.notifyClickSendFlower. isEnable allows it only when the conversation's chatter
 * classifies as a person.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.ConversationUtils;

import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 送鲜花
 */
public class BottomFunction_SendFlower implements IBottomFunction{

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_send_flower);
    }

    @Override
    public int getAppResId() {
        return R.drawable.im_chat_sendflower_selector;
    }



    @Override
    public void onActivityResume(Context context) {

    }

    @Override
    public void onActivityDestroy(Context context) {

    }



    @Override
    public void onClick(Context context,IBottomFunctionDataSwitcher dataSwitcher, IConversation iConversation){
        // Without a conversation there is no peer URI, so only a toast is shown.
        if (iConversation == null){
            ToastUtils.display(context, "conversation 都不给我！");
        } else {
            //点击送鲜花，通知组件对方的 uri
            String otherUri = iConversation.getChatterURI();
            IMComponent.notifyClickSendFlower(context, otherUri);
        }
    }

    /**
     * 仅点对点消息可以使用送花功能
     * */
    @Override
    public boolean isEnable(IConversation conversation) {

        // The group flag and the chatter URI together pick the MessageEntity type. Any result
        // other than PERSON, such as a group, disables the entry.
        boolean isGocv = ConversationUtils.isGroupConversation(conversation);
        MessageEntity entity = MessageEntity.getType(conversation.getChatterURI(), isGocv);
        //single
        return entity == MessageEntity.PERSON;
    }
}
