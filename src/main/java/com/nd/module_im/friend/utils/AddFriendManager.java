/*
 * Shows a confirmation through FriendConfirm with two Runnables: the first builds a FriendRequest
 * and sends it with a new AddFriendPresenter, the second reports cancel. The presenter's results
 * are turned into the listener's callbacks on the main thread.
 */
package com.nd.module_im.friend.utils;

import android.content.Context;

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

    /**
     * uri goes into the request as the friend's address; name is only passed to FriendConfirm.
     */
    public static void startAddFriend(Context context, final String uri, String name, final OnAddFriendListener listener) {
        FriendConfirm.show(context, R.string.im_chat_add_friend, R.string.im_chat_sure_add_friend, uri, name, new Runnable() {
            @Override
            public void run() {
                FriendRequest request = new FriendRequest();
                // Group 0 is the default group; the note is sent empty, not null.
                request.friendGroupId = 0;
                request.uri = uri;
                request.note = "";
                new AddFriendPresenter(new IAddFriendPresenter.View() {
                    @Override
                    public void addFriendSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void addFriendFail(Throwable e) {
                        // Throwables that are not Exceptions, such as Errors, are wrapped so the
                        // listener always receives an Exception.
                        listener.onFaild(e instanceof Exception ? (Exception) e : new Exception(e));
                    }
                }).addFriend(request);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
