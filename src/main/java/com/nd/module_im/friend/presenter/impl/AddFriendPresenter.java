/*
 * Runs _IMManager's addFriend for the request on an io thread and passes the outcome to the view
 * on the main thread. Each call starts its own subscription, which is not stored, so nothing here
 * cancels it.
 */
package com.nd.module_im.friend.presenter.impl;

import com.nd.module_im.friend.presenter.IAddFriendPresenter;

import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.sdk._IMManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Sends the friend request through _IMManager's friends on the io thread.
 */
public class AddFriendPresenter implements IAddFriendPresenter {

    private final View mView;

    public AddFriendPresenter(View view) {
        mView = view;
    }

    @Override
    public void addFriend(final FriendRequest request) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Any exception thrown here reaches the error action below as a Throwable.
                return _IMManager.instance.getMyFriends().addFriend(request);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean accepted) {
                        mView.addFriendSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mView.addFriendFail(e);
                    }
                });
    }
}
