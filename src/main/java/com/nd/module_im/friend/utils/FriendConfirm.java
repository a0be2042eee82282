package com.nd.module_im.friend.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;

/**
 * The confirm dialog of AddFriendManager and DeleteFriendManager: OK runs the action; closing it
 * otherwise is a cancel.
 */
final class FriendConfirm {

    private FriendConfirm() {
    }

    /** content: a text with %s for the user's name (the uri when there is none). */
    static void show(Context context, int title, int content, String uri, String name, final Runnable ok, final Runnable cancel) {
        final boolean[] answered = {false};
        new MaterialDialog.Builder(context)
                .title(title)
                .content(context.getString(content, TextUtils.isEmpty(name) ? uri : name))
                .positiveText(R.string.im_chat_ok)
                .negativeText(R.string.im_chat_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        answered[0] = true;
                        ok.run();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            cancel.run();
                        }
                    }
                })
                .show();
    }
}
