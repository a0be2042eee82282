package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;

import com.nd.module_im.R;

/**
 * A system notice between the two users of the chat (its "cmd" starts with "NTF"): a tip with
 * the notice icon.
 */
public class ChatListItemView_System_P2P extends ChatListItemView_Tip {

    public ChatListItemView_System_P2P(Context context) {
        super(context);
        mTip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.im_chat_system_icon_share, 0, 0, 0);
    }
}
