/*
 * Shows the change-portrait dialog with no window title, cancellable by back or by an outside
 * touch. The constructor requests the title-less window before any content exists, and onCreate,
 * run when the dialog is first shown, inflates the layout and finds the title and message views.
 * Only the confirm view is wired: it forwards to an optional listener and leaves dismissing to the
 * caller.
 */
package com.nd.photomeet.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.photomeet.R;

/**
 * 修改头像 对话框 
 */

public class ChangePortraitDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvMessage;

    private OnDialogClickListener mOnDialogClickListener;

    public ChangePortraitDialog(Context context) {
        super(context);

        init();
    }

    private void init() {
    	setCancelable(true);
		setCanceledOnTouchOutside(true);
        // The window feature has to be requested before setContentView, which onCreate calls
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomeet_dialog_change_portrait);

        mTvTitle = (TextView) findViewById(R.id.tv_dialog_change_portrait_title);
        mTvMessage = (TextView) findViewById(R.id.tv_dialog_change_portrait_message);
        
        findViewById(R.id.tv_dialog_change_portrait_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored when no listener is set, and the dialog stays open either
				// way.
				if (mOnDialogClickListener != null) {
					mOnDialogClickListener.onConfirm();
				}
			}
		});
        
    }

    public void setOnDialogClickListener(OnDialogClickListener pOnDialogClickListener) {
        mOnDialogClickListener = pOnDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onConfirm();
    }

    /**
     * This writes into a view found in onCreate, so it works only once the dialog has been
     * created, for example after show().
     */
    public void setTitle(String pTitle) {
        mTvTitle.setText(pTitle);
    }

    public void setMessage(String pMessage) {
        mTvMessage.setText(pMessage);
    }
}
