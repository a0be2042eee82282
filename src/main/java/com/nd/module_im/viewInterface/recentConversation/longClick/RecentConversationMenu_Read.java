/*
 * Menu item offered only while the row is unread; it marks the whole conversation read and then
 * notifies the listener.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.bean.RecentConversation;

/**
 * Marks every message of a conversation with unread messages read.
 */
public class RecentConversationMenu_Read implements IRecentConversationLongClickMenu {

    @Override
    public boolean isEnable(RecentConversation recentConversation) {
        // The row's unread flag reflects the latest message when the row was built.
        return recentConversation.isUnread();
    }

    @Override
    public String getLabel(Context context, RecentConversation recentConversation) {
        return context.getString(R.string.im_chat_recent_menu_read);
    }

    @Override
    public void onClick(Activity context, RecentConversation recentConversation, IMenuClickListener listener) {
        // Marks all messages, not just the latest one, so the conversation no longer reads as
        // unread.
        recentConversation.getConversation().setAllMessagesRead();
        listener.onMenuClick(recentConversation);
    }
}
