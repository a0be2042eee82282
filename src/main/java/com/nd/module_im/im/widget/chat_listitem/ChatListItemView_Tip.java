/*
 * Shows a message as a centred tip line, with no bubble, holding MessageUtils' display text for
 * it.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.content.Context;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.im.util.MessageUtils;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * A tip in the middle of the chat: a recalled message, a system or stream message.
 */
public class ChatListItemView_Tip extends ChatListItemViewBase {

    /**
     * This field has no initializer, so the value initView assigns during the base constructor is
     * not overwritten afterwards.
     */
    protected TextView mTip;

    public ChatListItemView_Tip(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Inflates first, so the base initView's lookups search this layout; views it lacks stay
        // null, and the base checks for that.
        getLayoutInflater(context).inflate(R.layout.im_chat_list_item_tip, this, true);
        mTip = (TextView) findViewById(R.id.tv_chat_tip);
        super.initView(context);
    }

    @Override
    public void setData(ISDPMessage message) {
        super.setData(message);
        // Recalled, system and stream messages all go through getDisplayContentByType.
        mTip.setText(MessageUtils.getDisplayContentByType(getContext(), message));
    }

    @Override
    public void setLongClickListener(OnLongClickListener listener) {
        // With no bubbles, the long press goes to the whole row.
        setOnLongClickListener(listener);
    }
}
