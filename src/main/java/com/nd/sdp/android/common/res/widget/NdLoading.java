package com.nd.sdp.android.common.res.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of a transfer: turning once started, then showing how much of it is done.
 */
public class NdLoading extends ProgressBar {

    public NdLoading(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /** Turns until the first progress is known. */
    public void startLoading() {
        setIndeterminate(true);
    }

    public void updateProgress(long current, long total) {
        setIndeterminate(total <= 0);
        if (total > 0) {
            setProgress((int) (current * 100 / total));
        }
    }
}
