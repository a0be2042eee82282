package com.nd.module_im.viewInterface.recentConversation.longClick;

import com.nd.module_im.im.bean.RecentConversation;

/**
 * Hears that a long-press menu item has acted on the conversation, so the list can show it anew.
 */
public interface IMenuClickListener {
    void onMenuClick(RecentConversation recentConversation);
}
