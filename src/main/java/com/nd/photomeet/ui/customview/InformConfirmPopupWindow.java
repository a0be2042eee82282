/*
 * Builds the report confirmation popup: it inflates a fixed layout at a fixed dp size, makes the
 * popup focusable over a transparent background, and hands the caller's single click listener to
 * both the confirm and cancel buttons.
 */
package com.nd.photomeet.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nd.photomeet.R;
import com.nd.photomeet.ui.util.ImageUtil;

/**
 * 举报确认框
 * 
 */
public class InformConfirmPopupWindow extends PopupWindow {

    private View mContentView;

    private Button mConfirmBtn;

    private Button mCancelBtn;

    @SuppressWarnings("deprecation")
    public InformConfirmPopupWindow(Context context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.photomeet_inform_confirm_dialog_layout, null);
        setContentView(mContentView);

        // The 270 x 150 dp size is converted to pixels, so the popup keeps its physical size
        // across screen densities.
        setWidth(ImageUtil.dip2px(context, 270));
        setHeight(ImageUtil.dip2px(context, 150));

        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // The transparent drawable leaves only the inflated layout visible behind the buttons.
        setBackgroundDrawable(dw);

        mConfirmBtn = (Button) mContentView.findViewById(R.id.photomeet_inform_confirm_btn);
        mCancelBtn = (Button) mContentView.findViewById(R.id.photomeet_inform_cancel_btn);

        // Both buttons share one listener, so the caller must tell them apart by view id, using
        // the two ids found above.
        mConfirmBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
    }

}
