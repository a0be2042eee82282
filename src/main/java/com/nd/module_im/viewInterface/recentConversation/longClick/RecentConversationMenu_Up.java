/*
 * Always-offered menu item that pins a conversation to the top of the list or unpins it. The label
 * and the action both read the row's isTop flag, so one item serves both directions.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.viewInterface.recentConversation.conversation.RecentConversationFactory;

/**
 * Pins a conversation to the top of the list, or unpins a pinned one.
 */
public class RecentConversationMenu_Up implements IRecentConversationLongClickMenu {

    @Override
    public boolean isEnable(RecentConversation recentConversation) {
        return true;
    }

    @Override
    public String getLabel(Context context, RecentConversation recentConversation) {
        // For example, a pinned row shows the unpin label, and a tap then calls setTop with false.
        return context.getString(recentConversation.isTop() ? R.string.im_chat_recent_menu_cancel_up : R.string.im_chat_recent_menu_up);
    }

    @Override
    public void onClick(Activity context, RecentConversation recentConversation, IMenuClickListener listener) {
        // Writes the opposite of the row's flag, which was read from the pin set when the row was
        // built.
        RecentConversationFactory.instance.setTop(recentConversation.getConversation().getConversationId(), !recentConversation.isTop());
        listener.onMenuClick(recentConversation);
    }
}
