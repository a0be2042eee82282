/*
 * Builds a toast with its own text size, position and duration. create captures the text and
 * duration, and the setters adjust size and gravity. show builds the Toast inside a Runnable
 * posted to the main looper, so the fields are read when that Runnable runs. The toast's view is a
 * padded white TextView on a rounded background instead of the platform's default view.
 */
package com.nd.photomeet.ui.supertoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 可设置字号、位置和显示时长的Toast；可在任意线程调用，显示总在主线程
 */
public class SuperToast {

    private final Context mContext;
    private final String mText;
    private final int mDuration;
    private int mTextSize = 14;
    /**
     * -1 means no gravity was set, so the platform's default placement is kept.
     */
    private int mGravity = -1;
    private int mXOffset;
    private int mYOffset;

    private SuperToast(Context pContext, String pText, int pDurationMs) {
        // Only the application context is kept, so a pending toast holds no activity.
        mContext = pContext.getApplicationContext();
        mText = pText;
        mDuration = pDurationMs;
    }

    public static SuperToast create(Context pContext, String pText, int pDurationMs) {
        return new SuperToast(pContext, pText, pDurationMs);
    }

    public void setTextSize(int pTextSize) {
        mTextSize = pTextSize;
    }

    public void setGravity(int pGravity, int pXOffset, int pYOffset) {
        mGravity = pGravity;
        mXOffset = pXOffset;
        mYOffset = pYOffset;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The millisecond duration only picks between the two platform lengths: above 2000
                // gives LENGTH_LONG (e.g. 3000), while 2000 or less gives LENGTH_SHORT.
                Toast toast = Toast.makeText(mContext, mText, mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                TextView textView = new TextView(mContext);
                textView.setText(mText);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                // Padding is 12dp in pixels, e.g. 36px at density 3.0. The vertical padding is
                // half that, and the corner radius uses the same value.
                int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xCC333333);
                background.setCornerRadius(padding);
                textView.setBackground(background);
                toast.setView(textView);
                if (mGravity != -1) {
                    toast.setGravity(mGravity, mXOffset, mYOffset);
                }
                toast.show();
            }
        });
    }
}
