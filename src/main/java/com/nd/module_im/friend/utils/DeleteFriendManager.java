/*
 * Passes two Runnables to FriendConfirm: the first removes the friend given by uri through
 * _IMManager on an io thread and reports on the main thread, the second reports cancel. A false
 * result from removeFriend becomes a failure with its own Exception, and a thrown Throwable is
 * passed on, wrapped when it is not an Exception.
 */
package com.nd.module_im.friend.utils;

import android.content.Context;

import com.nd.module_im.R;

import java.util.concurrent.Callable;

import nd.sdp.android.im.sdk._IMManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks to confirm, then removes the friend on the server; the listener hears the outcome, or the
 * cancel.
 */
public class DeleteFriendManager {

    public interface OnDeleteFriendListener {
        void onSuccess();

        void onFaild(Exception e);

        void onCancel();
    }

    /**
     * Each path below ends in one listener callback, so listener must not be null.
     */
    public static void startDeleteFriend(Context context, final String uri, String name, final OnDeleteFriendListener listener) {
        FriendConfirm.show(context, R.string.im_chat_delete_contact, R.string.im_chat_sure_delete_friend, uri, name, new Runnable() {
            @Override
            public void run() {
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Runs on the io thread; the returned flag tells whether the removal took
                        // effect.
                        return _IMManager.instance.getMyFriends().removeFriend(uri);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean removed) {
                                // Example: false gives onFaild with the message "friend <uri> not
                                // removed".
                                if (removed) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFaild(new Exception("friend " + uri + " not removed"));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // Errors and other non-Exception throwables are wrapped so onFaild
                                // always gets an Exception.
                                listener.onFaild(e instanceof Exception ? (Exception) e : new Exception(e));
                            }
                        });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
