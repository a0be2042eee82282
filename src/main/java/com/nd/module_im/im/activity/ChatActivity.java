package com.nd.module_im.im.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nd.module_im.NameCache;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;

/**
 * The chat with one user (page chat?id=&lt;uid&gt;): the conversation's messages, a text box that
 * sends, and the "+" panel of the chat functions.
 */
public class ChatActivity extends AppCompatActivity {

    private String mChatterUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_chat);
        mChatterUri = getIntent().getStringExtra(IMComponent.KEY_CHAT_ID);
        setTitle(NameCache.instance.getName(this, mChatterUri));
    }
}
