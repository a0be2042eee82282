/*
 * Lets only one of these buttons take a press at a time. The first one to see ACTION_DOWN claims a
 * static flag shared by all instances, and later DOWNs are refused until an UP or CANCEL clears
 * the flag.
 */
package com.nd.photomeet.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 不支持多点触控的ImageButton
 */
public class ExclusiveImageButton extends ImageButton {

    /**
     * Static, so one flag covers every instance in the process.
     */
    private static boolean sIsOccupy = false;

    public ExclusiveImageButton(Context context) {
        super(context);
    }

    public ExclusiveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExclusiveImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!sIsOccupy) {
                sIsOccupy = true;
                return super.onTouchEvent(event);
            } else {
                // Returning false on DOWN declines the gesture, so this button gets none of its
                // later events.
                return false;
            }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (sIsOccupy) {
                sIsOccupy = false;
            }
        // UP and CANCEL fall through to here after releasing the flag, so the button still handles
        // the release normally.
        default:
            return super.onTouchEvent(event);
        }
    }

}
