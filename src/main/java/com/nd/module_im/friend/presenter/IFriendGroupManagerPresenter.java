package com.nd.module_im.friend.presenter;

import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendGroup;

/**
 * Lists, adds, renames and deletes the user's friend groups; results come back on the main thread
 * through the View.
 */
public interface IFriendGroupManagerPresenter {

    void getFriendGroupList();

    void addFriendGroup(String name);

    void deleteFriendGroup(FriendGroup friendGroup);

    void renameFriendGroup(FriendGroup friendGroup, String name);

    /** Stops the calls under way; the View hears nothing more. */
    void release();

    interface View {
        void getFriendGroupListSuccess(List<FriendGroup> groupList);

        void getFriendGroupListFail(Throwable e);

        void addFriendGroupSuccess(FriendGroup friendGroup);

        void addFriendGroupFail(Throwable e);

        void deleteFriendGroupSuccess();

        void deleteFriendGroupFail(Throwable e);

        void renameFriendGroupSuccess();

        void renameFriendGroupFail(Throwable e);
    }

    /** The service refused the group as it is: on delete, because it still has friends. */
    class FriendGroupException extends Exception {
        public FriendGroupException(String message) {
            super(message);
        }
    }

    /** The default group (0) keeps its name. */
    class RenameDefaultGroupException extends Exception {
    }
}
