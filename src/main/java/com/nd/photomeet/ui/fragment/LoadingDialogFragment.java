/*
 * Shows a loading dialog with an optional title that the user can cancel. newInstance stores the
 * title in the fragment arguments, and onCreateDialog reads it back to build the AlertDialog from
 * the loading layout. onCreateView then lightens the dim on the window that dialog created.
 */
package com.nd.photomeet.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nd.photomeet.R;

public class LoadingDialogFragment extends DialogFragment {

    public final static String KEY_TITLE = "key_title";

    public static LoadingDialogFragment newInstance(String pTitle) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, pTitle);
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String title = "";
        // Null arguments, a missing key or an empty title all leave the title as the empty string.
        if (args != null && !TextUtils.isEmpty(args.getString(KEY_TITLE))) {
            title = args.getString(KEY_TITLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(R.layout.photomeet_fragment_loading_dialog);
        setCancelable(true);

        return builder.create();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment creates the dialog before it asks
        // for the content view; 0.3 keeps the background only slightly darkened.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount = 0.3f;       //背景轻微变暗
        getDialog().getWindow().setAttributes(lp);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
