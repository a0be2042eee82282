/*
 * A horizontal bar holding one single-line EditText created in code; callers listen for text
 * changes through addTextChangedListener and close the keyboard with hideInputStatus.
 */
package com.nd.module_im.common.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.module_im.R;

/**
 * A search bar: a text box whose text is the search.
 */
public class XYSearchBarWidget extends LinearLayout {

    private final EditText mInput;

    /**
     * Only the AttributeSet constructor exists, so the bar is created from a layout or with
     * explicit attributes.
     */
    public XYSearchBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setHint(R.string.im_chat_search_hint);
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mInput.addTextChangedListener(watcher);
    }

    /** Closes the keyboard and leaves the text box. */
    public void hideInputStatus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        // Without clearFocus the cursor would stay in the box after the keyboard closes.
        mInput.clearFocus();
    }
}
