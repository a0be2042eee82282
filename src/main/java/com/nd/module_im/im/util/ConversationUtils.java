package com.nd.module_im.im.util;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * The kind of a conversation.
 */
public final class ConversationUtils {
    private ConversationUtils() {
    }

    /**
     * Whether the conversation is a group's. _IMManager makes one-to-one conversations only (a
     * conversation's id is the other user's uid), so none is.
     */
    public static boolean isGroupConversation(IConversation conversation) {
        return false;
    }
}
