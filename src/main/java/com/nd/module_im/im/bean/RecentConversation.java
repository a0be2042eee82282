package com.nd.module_im.im.bean;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * A row of the recent conversations: the conversation, whom it is with, the latest message's text,
 * whether it has unread messages and whether it is pinned to the top.
 */
public class RecentConversation {

    private final IConversation mConversation;
    private final String mName;
    private final String mContent;
    private final boolean mUnread;
    private final boolean mTop;

    public RecentConversation(IConversation conversation, String name, String content, boolean unread, boolean top) {
        mConversation = conversation;
        mName = name;
        mContent = content;
        mUnread = unread;
        mTop = top;
    }

    public IConversation getConversation() {
        return mConversation;
    }

    public String getName() {
        return mName;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public boolean isTop() {
        return mTop;
    }
}
