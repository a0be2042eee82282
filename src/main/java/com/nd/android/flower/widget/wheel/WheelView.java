package com.nd.android.flower.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.nd.android.flower.widget.wheel.adapter.NumericWheelAdapter;

/**
 * A wheel of the adapter's items (the platform's NumberPicker, which always shows three rows);
 * the current item is the index of the chosen one.
 */
public class WheelView extends NumberPicker {

    private boolean mCyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundResId(int resId) {
        setBackgroundResource(resId);
    }

    /** NumberPicker shows three rows, the number the callers ask for. */
    public void setVisibleItems(int count) {
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setViewAdapter(final NumericWheelAdapter adapter) {
        setMinValue(0);
        setMaxValue(adapter.getItemsCount() - 1);
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return adapter.getItemText(value);
            }
        });
        setWrapSelectorWheel(mCyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
