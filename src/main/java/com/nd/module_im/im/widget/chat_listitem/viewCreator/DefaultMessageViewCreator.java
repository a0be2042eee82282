/*
 * Supplies a message view creator whose createView returns null for every context, so it builds no
 * chat list item view.
 */
package com.nd.module_im.im.widget.chat_listitem.viewCreator;

import android.content.Context;

import com.nd.module_im.viewInterface.chat.chatListItem.IChatListItem;
import com.nd.module_im.viewInterface.chat.chatListItem.IMessageViewCreator;

/**
 * 默认实现
 */
public class DefaultMessageViewCreator implements IMessageViewCreator {
    @Override
    public IChatListItem createView(Context context) {
        return null;
    }
}
