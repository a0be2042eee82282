package com.nd.photomeet.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.nd.photomeet.R;
import com.nd.photomeet.ui.util.ImageUtil;

/**
 * Dialog with one exit button. Back presses and outside touches never close it; the injected
 * listener decides what the button does (without one, it finishes the activity).
 */
public class InformDialogFragment extends DialogFragment{

    private View.OnClickListener mOnclickListener;

    /**
     * 新建通知类的对话框
     * @param onClickListener 设置监听器
     * @return 通知类对话框
     */
    public static InformDialogFragment newInstance(View.OnClickListener onClickListener) {
        InformDialogFragment fragment = new InformDialogFragment();
        fragment.setOnclickListener(onClickListener);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.photomeet_inform_dialog_layout,null);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false).create();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Window size is fixed at 270 by 150 through ImageUtil.dip2px, applied after create() so
        // the window already exists.
        params.width = ImageUtil.dip2px(getActivity(), 270);
        params.height = ImageUtil.dip2px(getActivity(),150);
        alertDialog.getWindow().setAttributes(params);

        Button exitButton = (Button) view.findViewById(R.id.photomeet_inform_exit_btn);
        // A fragment the system recreates (e.g. on rotation) has no listener; its button then
        // leaves the screen, as every caller's listener does.
        exitButton.setOnClickListener(mOnclickListener != null ? mOnclickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The fragment-level flag is applied when the dialog is shown. It is kept false to match
        // the builder.
        setCancelable(false);
        return alertDialog;
    }

    /**
     * 获取按钮点击监听
     * @return 点击监听器
     */
    public View.OnClickListener getOnclickListener() {
        return mOnclickListener;
    }

    /**
     * 设置按钮点击监听
     * @param onClickListener 点击监听器
     */
    public void setOnclickListener(View.OnClickListener onClickListener) {
        mOnclickListener = onClickListener;
    }

}
