/*
 * Builds the display beans for the recent-conversation list and stores which conversations are
 * pinned. Each row takes its name from NameCache, its text and unread flag from the latest
 * message, and its pinned flag from a string set in shared preferences. The set is kept under a
 * separate key for each signed-in user, so switching users switches pin sets.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.NameCache;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.util.MessageUtils;

import java.util.HashSet;
import java.util.Set;

import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Makes the recent-conversation rows; keeps which conversations the user pinned to the top (per
 * user, in the shared preferences).
 */
public enum RecentConversationFactory {
    /**
     * A single enum constant serves as the singleton.
     */
    instance;

    private static final String PREFS = "im_recent_conversation";

    public RecentConversation createRecentConversation(IConversation conversation) {
        ISDPMessage latest = conversation.getLatestMessage();
        // With no latest message the text is "". Unread means a latest message exists, is from the
        // other side and is unread. Pinned means the id is in the current user's set.
        return new RecentConversation(conversation,
                NameCache.instance.getName(IMGlobalVariable.getContext(), conversation.getChatterURI()),
                latest == null ? "" : MessageUtils.getDisplayContentByType(IMGlobalVariable.getContext(), latest),
                latest != null && !latest.isFromSelf() && !latest.isRead(),
                tops().contains(conversation.getConversationId()));
    }

    /** Pins the conversation to the top of the list, or unpins it. */
    public void setTop(String conversationId, boolean top) {
        // Copied because the set from getStringSet must not be changed in place. Adding an id that
        // is already pinned, or removing one that is not, leaves the set unchanged.
        Set<String> tops = new HashSet<>(tops());
        if (top) {
            tops.add(conversationId);
        } else {
            tops.remove(conversationId);
        }
        // apply() writes in the background; later reads in this process see the new set at once.
        prefs().edit().putStringSet(key(), tops).apply();
    }

    private Set<String> tops() {
        // Gives an empty set when this user has pinned nothing.
        return prefs().getStringSet(key(), new HashSet<String>());
    }

    private static SharedPreferences prefs() {
        return IMGlobalVariable.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key() {
        // One key per user, for example "top_1001" for the URI "1001".
        return "top_" + IMGlobalVariable.getCurrentUri();
    }
}
