/*
 * A FrameLayout holding one centred TextView, created by the two-argument constructor that layout
 * inflation uses; the hint starts as the empty-data text until setTvHintText replaces it.
 */
package com.nd.hy.android.elearning.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;

/**
 * What a screen shows when it has nothing: a hint in its middle.
 */
public class EmptyView extends FrameLayout {

    private final TextView mTvHint;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvHint = new TextView(context);
        mTvHint.setText(R.string.ele_empty_data);
        addView(mTvHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTvHintText(int resId) {
        mTvHint.setText(resId);
    }
}
