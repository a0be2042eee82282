/*
 * A focusable, full-width popup that holds a grid of conditions and a radio group for the order.
 * The constructor inflates the layout, checks the radio button that matches the given order key,
 * and then hands the grid to afterCreat so the caller can fill it. Choosing another order reports
 * its key through the listener from setOnOrderChangeListener, if one is set, and then closes the
 * popup.
 */
package com.nd.hy.android.elearning.widget.PopWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.nd.hy.android.elearning.R;

/**
 * The search conditions over the list: the grid of choices (filled by the caller) and the order
 * (null recommended, "last" newest, "pop" hottest); a change of order is reported and closes it.
 */
public class EleConditionPopupWindow extends PopupWindow {

    public interface OnGridViewAfterCreat {
        void OnGridViewAfterCreat(GridView gridView);
    }

    public interface OnOrderChangeListener {
        void OnOrderChangeListener(String orderby);
    }

    private OnOrderChangeListener mOnOrderChangeListener;

    public EleConditionPopupWindow(Activity activity, String orderby, OnGridViewAfterCreat afterCreat) {
        // The last argument makes the popup focusable; the width fills the parent and the height
        // wraps the content.
        super(activity.getLayoutInflater().inflate(R.layout.ele_popup_condition, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.ele_popup_background)));
        View content = getContentView();
        RadioGroup sort = (RadioGroup) content.findViewById(R.id.ele_rg_popup_sort);
        // Any key other than "last" or "pop", null included, checks the recommended button.
        sort.check("last".equals(orderby) ? R.id.ele_rb_popup_sort_new
                : "pop".equals(orderby) ? R.id.ele_rb_popup_sort_hot : R.id.ele_rb_popup_sort_recommend);
        // The listener is attached after the first check, so setting the starting order neither
        // reports a change nor dismisses the popup.
        sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mOnOrderChangeListener != null) {
                    // Maps the checked button back to its key, and the recommended button, like
                    // any other id, gives null.
                    mOnOrderChangeListener.OnOrderChangeListener(checkedId == R.id.ele_rb_popup_sort_new ? "last"
                            : checkedId == R.id.ele_rb_popup_sort_hot ? "pop" : null);
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
        // Called once, during construction, before the caller can set the order listener, so
        // afterCreat must not be null.
        afterCreat.OnGridViewAfterCreat((GridView) content.findViewById(R.id.ele_gv_popup_condition));
    }

    public void setOnOrderChangeListener(OnOrderChangeListener listener) {
        mOnOrderChangeListener = listener;
    }
}
