package com.nd.module_im.im.util;

import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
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

    /** The signed-in user's conversations, the latest first. */
    public static List<IConversation> getAllConversations() {
        return _IMManager.instance.getAllConversations();
    }
}
