package com.nd.module_im.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.nd.module_im.R;

/**
 * A progress circle with a text, shown while a call runs.
 */
public class CustomLoadingDialog extends Dialog {

    public CustomLoadingDialog(Context context, String text) {
        super(context, R.style.im_chat_MyDialog);
        setContentView(R.layout.im_friend_dialog_loading);
        ((TextView) findViewById(R.id.im_friend_loading_text)).setText(text);
    }
}
