/*
 * A recent-conversation row in the contact search list: the conversation's name with the chatter's
 * URI in brackets, and the latest message's display text below it. The text is set bold while the
 * conversation is unread.
 */
package com.nd.module_im.im.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.im.bean.RecentConversation;

/**
 * A conversation row: whom it is with (name and id) and the latest message, bold while unread.
 */
public class SearchContactItemView extends FrameLayout {

    private final TextView mName;
    private final TextView mInfo;

    public SearchContactItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.im_friend_search_contact_item, this, true);
        mName = (TextView) findViewById(R.id.im_friend_contact_name);
        mInfo = (TextView) findViewById(R.id.im_friend_contact_info);
    }

    public void updateContent(RecentConversation conversation) {
        // For example, the name "Sales" and the URI "1001" show as "Sales (1001)".
        mName.setText(conversation.getName() + " (" + conversation.getConversation().getChatterURI() + ")");
        mInfo.setText(conversation.getContent());
        // A null typeface keeps the default family and changes only the style, so each rebind also
        // resets a reused row to normal.
        mInfo.setTypeface(null, conversation.isUnread() ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
