/*
 * Reuses the one-to-one file list; only the class started and the contact id, a group id here,
 * differ.
 */
package com.nd.module_im.chatfilelist.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The files sent in a group chat.
 */
public class ChatFileListActivity_Group extends ChatFileListActivity_P2P {

    public static void startGroupChatFileListActivity(Context context, long gid, String conversationId) {
        context.startActivity(new Intent(context, ChatFileListActivity_Group.class)
                .putExtra(KEY_CONTACT_ID, gid).putExtra(KEY_CONVERSATION_ID, conversationId));
    }
}
