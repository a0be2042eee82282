/*
 * Wraps _IMManager's friend-group calls in RxJava: run executes a Callable on the io thread,
 * delivers success or failure on the main thread and stores the subscription so release() can drop
 * them all. mGroups is the list from the last successful load and the same object handed to the
 * view, so the in-place add, remove and rename in success actions also change what the view holds.
 * Add and delete before the first load leave mGroups null and only notify the view.
 */
package com.nd.module_im.friend.presenter.impl;

import android.content.res.Resources;

import com.nd.module_im.R;
import com.nd.module_im.friend.presenter.IFriendGroupManagerPresenter;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.MyFriends;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Friend groups through _IMManager's friends, on the io thread. The groups are kept: an added group
 * joins the list, a renamed one changes its name and a deleted one leaves it. Group 0 shows the
 * default group's name.
 */
public class FriendGroupPresenter implements IFriendGroupManagerPresenter {

    private final View mView;
    private final Resources mResources;
    /**
     * Holds every subscription started by run; clear() unsubscribes them but leaves the composite
     * usable for later calls.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * null until the first successful list load.
     */
    private List<FriendGroup> mGroups;

    public FriendGroupPresenter(View view, Resources resources) {
        mView = view;
        mResources = resources;
    }

    private <T> void run(Callable<T> call, Action1<T> success, Action1<Throwable> fail) {
        mSubscriptions.add(Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, fail));
    }

    @Override
    public void getFriendGroupList() {
        run(new Callable<List<FriendGroup>>() {
            @Override
            public List<FriendGroup> call() throws Exception {
                List<FriendGroup> groups = _IMManager.instance.getMyFriends().getFriendGroups();
                for (FriendGroup group : groups) {
                    if (group.getFriendGroupId() == 0) {
                        // Replaces the default group's name in memory with the localized string;
                        // this runs on the io thread.
                        group.setFriendGroupName(mResources.getString(R.string.im_chat_friend_group_default));
                    }
                }
                return groups;
            }
        }, new Action1<List<FriendGroup>>() {
            @Override
            public void call(List<FriendGroup> groups) {
                // Stores the very list handed to the view, so later updates here change the view's
                // data too.
                mGroups = groups;
                mView.getFriendGroupListSuccess(groups);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                mView.getFriendGroupListFail(e);
            }
        });
    }

    @Override
    public void addFriendGroup(final String name) {
        run(new Callable<FriendGroup>() {
            @Override
            public FriendGroup call() throws Exception {
                return _IMManager.instance.getMyFriends().addFriendGroup(name);
            }
        }, new Action1<FriendGroup>() {
            @Override
            public void call(FriendGroup group) {
                // Skipped when the list has not been loaded yet.
                if (mGroups != null) {
                    mGroups.add(group);
                }
                mView.addFriendGroupSuccess(group);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                mView.addFriendGroupFail(e);
            }
        });
    }

    @Override
    public void deleteFriendGroup(final FriendGroup friendGroup) {
        run(new Callable<FriendGroup>() {
            @Override
            public FriendGroup call() throws Exception {
                try {
                    _IMManager.instance.getMyFriends().deleteFriendGroup(friendGroup.getFriendGroupId());
                } catch (DaoException e) {
                    // Only the not-empty error code becomes FriendGroupException, letting the view
                    // tell a group that still has friends from other failures; any other
                    // DaoException is rethrown unchanged.
                    if (e.getExtraErrorInfo() != null
                            && MyFriends.CODE_GROUP_NOT_EMPTY.equals(e.getExtraErrorInfo().getCode())) {
                        throw new FriendGroupException(e.getMessage());
                    }
                    throw e;
                }
                // Returning the input group lets the success action remove that group from
                // mGroups.
                return friendGroup;
            }
        }, new Action1<FriendGroup>() {
            @Override
            public void call(FriendGroup group) {
                if (mGroups != null) {
                    // List.remove matches by equals and removes only the first match.
                    mGroups.remove(group);
                }
                mView.deleteFriendGroupSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                mView.deleteFriendGroupFail(e);
            }
        });
    }

    @Override
    public void renameFriendGroup(final FriendGroup friendGroup, final String name) {
        // The default group is refused without a service call; the failure reaches the view at
        // once on the caller's thread, not through the main-thread scheduler.
        if (friendGroup.getFriendGroupId() == 0) {
            mView.renameFriendGroupFail(new RenameDefaultGroupException());
            return;
        }
        run(new Callable<FriendGroup>() {
            @Override
            public FriendGroup call() throws Exception {
                _IMManager.instance.getMyFriends().renameFriendGroup(friendGroup.getFriendGroupId(), name);
                return friendGroup;
            }
        }, new Action1<FriendGroup>() {
            @Override
            public void call(FriendGroup group) {
                // The name is set on the object the caller passed, which is the same object as in
                // mGroups when it came from the loaded list.
                group.setFriendGroupName(name);
                mView.renameFriendGroupSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                mView.renameFriendGroupFail(e);
            }
        });
    }

    @Override
    public void release() {
        // Unsubscribes pending calls so none of their results reach the view afterwards.
        mSubscriptions.clear();
    }
}
