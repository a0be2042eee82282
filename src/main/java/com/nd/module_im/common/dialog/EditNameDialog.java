package com.nd.module_im.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.module_im.R;

/**
 * Asks for a name. OK keeps the text typed in mEditedName and closes the dialog; cancel closes it
 * with mEditedName null.
 */
public class EditNameDialog extends Dialog implements View.OnClickListener {

    /** The name confirmed with OK, or null. */
    public String mEditedName;

    private final EditText mEdit;

    public EditNameDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.im_friend_dialog_edit_name);
        mEdit = (EditText) findViewById(R.id.im_friend_edit_name);
        findViewById(R.id.im_friend_dialog_positive).setOnClickListener(this);
        findViewById(R.id.im_friend_dialog_negative).setOnClickListener(this);
    }

    public void initTitleAndValue(String title, String hint, String value) {
        ((TextView) findViewById(R.id.im_friend_dialog_title)).setText(title);
        mEdit.setHint(hint);
        mEdit.setText(value);
    }

    public void setMaxLength(int maxLength) {
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void onClick(View v) {
        mEditedName = v.getId() == R.id.im_friend_dialog_positive ? mEdit.getText().toString() : null;
        dismiss();
    }
}
