/*
 * A two-button confirm dialog in the im_chat_MyDialog style. The layout is set in the constructor,
 * so the setters, which look up its views, work any time after construction; clicks go only to the
 * caller's listeners.
 */
package com.nd.module_im.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.module_im.R;

/**
 * A confirm dialog: a title, a text and two buttons whose labels and actions the caller sets.
 */
public class CancelDeletGroupMemberDialog extends Dialog {

    public CancelDeletGroupMemberDialog(Context context) {
        super(context, R.style.im_chat_MyDialog);
        setContentView(R.layout.im_friend_dialog_confirm);
    }

    /**
     * Overrides Dialog's window title and writes into the layout's own title view instead.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.im_friend_dialog_title)).setText(titleId);
    }

    public void setValue(int textId) {
        ((TextView) findViewById(R.id.im_friend_dialog_content)).setText(textId);
    }

    /**
     * The listener replaces any earlier one and does not dismiss the dialog, so it must call
     * dismiss() itself.
     */
    public void setNegativeButton(String label, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.im_friend_dialog_negative);
        button.setText(label);
        button.setOnClickListener(listener);
    }

    public void setPositiveButton(String label, View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.im_friend_dialog_positive);
        button.setText(label);
        button.setOnClickListener(listener);
    }
}
