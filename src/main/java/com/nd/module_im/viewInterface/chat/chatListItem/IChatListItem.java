package com.nd.module_im.viewInterface.chat.chatListItem;

import android.view.View;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * A row of the chat list that shows one message.
 */
public interface IChatListItem {

    void setData(ISDPMessage message);

    ISDPMessage getData();

    View getView();

    void setLongClickListener(View.OnLongClickListener listener);
}
