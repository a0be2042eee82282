/*
 * Extends link handling in a TextView so a long press is reported to a listener and does not also
 * open a link. A DOWN event schedules the long press on the main thread after the system's
 * long-press timeout. UP or CANCEL removes it, and if it has already fired the event is consumed
 * before LinkMovementMethod can click a link.
 */
package com.nd.module_im.im.widget.chat_listitem;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import android.view.View;

/**
 * Links of a chat text open on a tap; a long press anywhere in the text goes to the row's
 * long-click listener instead, and no link opens.
 */
public class LongClickableLinkMovementMethod extends LinkMovementMethod {

    private final View.OnLongClickListener mLongClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the delayed runnable; it tells the following UP or CANCEL to consume the event.
     */
    private boolean mLongPressed;
    private Runnable mLongPress;

    public LongClickableLinkMovementMethod(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on each new press, so a previous press's long click does not block this
                // tap.
                mLongPressed = false;
                mLongPress = new Runnable() {
                    @Override
                    public void run() {
                        mLongPressed = true;
                        mLongClickListener.onLongClick(widget);
                    }
                };
                // The DOWN event still goes on to super, so links keep their normal press
                // handling.
                mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only UP and CANCEL remove the pending long press; other events, such as moves,
                // leave it scheduled.
                mHandler.removeCallbacks(mLongPress);
                if (mLongPressed) {
                    // Consuming the UP stops the link under the finger from opening after the long
                    // click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
