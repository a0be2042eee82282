package com.nd.module_im.friend.presenter;

import nd.sdp.android.im.contact.friend.model.FriendRequest;

/**
 * Sends a friend request; the View hears the outcome on the main thread.
 */
public interface IAddFriendPresenter {

    void addFriend(FriendRequest request);

    interface View {
        void addFriendSuccess();

        void addFriendFail(Throwable e);
    }
}
