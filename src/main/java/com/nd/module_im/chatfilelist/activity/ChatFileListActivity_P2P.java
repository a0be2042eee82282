/*
 * Looks up the conversation by the id in the intent, walks its earlier messages and lists each
 * file message's name and formatted size in a plain ListView.
 */
package com.nd.module_im.chatfilelist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.module_im.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.IConversation;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * The files sent in a one-to-one chat, oldest first: each one's name and size.
 */
public class ChatFileListActivity_P2P extends AppCompatActivity {

    /**
     * Protected so the group screen starts itself with the same extras.
     */
    protected static final String KEY_CONTACT_ID = "contact_id";
    protected static final String KEY_CONVERSATION_ID = "conversation_id";

    public static void startPersonChatFileListActivity(Context context, long uid, String conversationId) {
        context.startActivity(new Intent(context, ChatFileListActivity_P2P.class)
                .putExtra(KEY_CONTACT_ID, uid).putExtra(KEY_CONVERSATION_ID, conversationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> files = new ArrayList<>();
        IConversation conversation = _IMManager.instance.getConversation(getIntent().getStringExtra(KEY_CONVERSATION_ID));
        // An unknown conversation id leaves the list empty rather than failing.
        if (conversation != null) {
            // Integer.MAX_VALUE as the count asks for all earlier messages in one call.
            for (ISDPMessage message : conversation.getEarlierMessages(null, Integer.MAX_VALUE)) {
                // Messages that are not file messages, or that carry no file, add no row.
                ISDPFile file = message instanceof IFileMessage ? ((IFileMessage) message).getFile() : null;
                if (file != null) {
                    files.add(file.getName() + "  " + Util.getSize(file.getFilesize()));
                }
            }
        }
        // The list is the whole content view; no layout file is used.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        setContentView(list);
    }
}
