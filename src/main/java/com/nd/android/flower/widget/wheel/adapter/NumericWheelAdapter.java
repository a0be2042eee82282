package com.nd.android.flower.widget.wheel.adapter;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, each written with the format (e.g. "%d").
 */
public class NumericWheelAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public String getItemText(int index) {
        return String.format(mFormat, mMinValue + index);
    }
}
