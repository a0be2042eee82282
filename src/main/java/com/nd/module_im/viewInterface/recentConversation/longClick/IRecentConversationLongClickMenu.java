package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.im.bean.RecentConversation;

/**
 * An item of the long-press menu on a recent conversation.
 */
public interface IRecentConversationLongClickMenu {

    /** Whether the item is offered for this conversation. */
    boolean isEnable(RecentConversation recentConversation);

    String getLabel(Context context, RecentConversation recentConversation);

    /** Acts on the conversation; the listener hears when it is done. */
    void onClick(Activity context, RecentConversation recentConversation, IMenuClickListener listener);
}
