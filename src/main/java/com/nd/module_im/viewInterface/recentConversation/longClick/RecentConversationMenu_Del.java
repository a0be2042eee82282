/*
 * Always-offered menu item that removes the conversation through the IM manager, clears its pin,
 * and then tells the listener so the list can redraw.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.viewInterface.recentConversation.conversation.RecentConversationFactory;

import nd.sdp.android.im.sdk._IMManager;

/**
 * Deletes a conversation with its messages.
 */
public class RecentConversationMenu_Del implements IRecentConversationLongClickMenu {

    @Override
    public boolean isEnable(RecentConversation recentConversation) {
        return true;
    }

    @Override
    public String getLabel(Context context, RecentConversation recentConversation) {
        return context.getString(R.string.im_chat_recent_menu_del);
    }

    @Override
    public void onClick(Activity context, RecentConversation recentConversation, IMenuClickListener listener) {
        String id = recentConversation.getConversation().getConversationId();
        _IMManager.instance.removeConversation(id);
        // Clears the pin as well, so a later conversation with the same id does not reappear
        // pinned.
        RecentConversationFactory.instance.setTop(id, false);
        // Called right after the synchronous calls above, with the row as it was before deletion.
        listener.onMenuClick(recentConversation);
    }
}
