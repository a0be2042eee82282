package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;

/**
 * A box message: its text in the sender's bubble, as a text message's.
 */
public class ChatListItemView_Box extends ChatListItemView_Text {

    public ChatListItemView_Box(Context context) {
        super(context);
    }
}
