package com.nd.module_im.friend.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.friend.presenter.IAddFriendPresenter;
import com.nd.module_im.friend.presenter.impl.AddFriendPresenter;

import nd.sdp.android.im.contact.friend.model.FriendRequest;

/**
 * Asks to confirm, then sends a friend request into the default group (0); the listener hears the
 * outcome, or the cancel.
 */
public class AddFriendManager {

    public interface OnAddFriendListener {
        void onSuccess();

        void onFaild(Exception e);

        void onCancel();
    }

    public static void startAddFriend(Context context, final String uri, String name, final OnAddFriendListener listener) {
        final boolean[] answered = {false};
        new MaterialDialog.Builder(context)
                .title(R.string.im_chat_add_friend)
                .content(context.getString(R.string.im_chat_sure_add_friend, TextUtils.isEmpty(name) ? uri : name))
                .positiveText(R.string.im_chat_ok)
                .negativeText(R.string.im_chat_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        answered[0] = true;
                        FriendRequest request = new FriendRequest();
                        request.friendGroupId = 0;
                        request.uri = uri;
                        request.note = "";
                        new AddFriendPresenter(new IAddFriendPresenter.View() {
                            @Override
                            public void addFriendSuuccess() {
                                listener.onSuccess();
                            }

                            @Override
                            public void addFriendFail(Throwable e) {
                                listener.onFaild(e instanceof Exception ? (Exception) e : new Exception(e));
                            }
                        }).addFriend(request);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
