/*
 * Loads pages of a photo's praises for the view. Each request runs PraiseService on an IO thread
 * and delivers the result on the main thread: either the page, or null after a toast. Every
 * request is kept in one CompositeSubscription, so onDestroy cancels any that are still running,
 * and requests made after it are unsubscribed at once.
 */
package com.nd.module_cloudalbum.ui.presenter.impl;

import android.text.TextUtils;

import com.nd.module_cloudalbum.R;
import com.nd.module_cloudalbum.sdk.model.ResultGetPraise;
import com.nd.module_cloudalbum.sdk.service.PraiseService;
import com.nd.module_cloudalbum.ui.activity.CloudalbumAllAdmirersListActivity;
import com.nd.module_cloudalbum.ui.presenter.CloudalbumAllAdmirersListPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fetches the pages of praises off the UI thread and hands them to the view on it.
 */
public class CloudalbumAllAdmirersListPresenterImpl implements CloudalbumAllAdmirersListPresenter {

    private final View mView;
    private final PraiseService mPraiseService = new PraiseService();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public CloudalbumAllAdmirersListPresenterImpl(View view) {
        mView = view;
    }

    @Override
    public void getAllAdmirersData(String photoId) {
        refreshAdmirersData(photoId, 0);
    }

    @Override
    public void refreshAdmirersData(final String photoId, int offset) {
        // Negative offsets start at 0, so the interface's -1 and getAllAdmirersData's 0 both fetch
        // the first page.
        final int start = Math.max(offset, 0);
        // The page size is the activity's constant, so every call asks for the same number of
        // praises.
        mSubscriptions.add(Observable.fromCallable(() -> mPraiseService.getPraiseList(photoId, start,
                CloudalbumAllAdmirersListActivity.CLOUDALBUM_DEFAULT_LOAD_ADMIRERS_COUNT))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mView::refreshMoreAdmirers, e -> {
                    // Falls back to the string resource when the error carries no message.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        mView.toast(R.string.cloudalbum_get_admirers_fail);
                    } else {
                        mView.toast(e.getMessage());
                    }
                    // null tells the view that the load failed.
                    mView.refreshMoreAdmirers(null);
                }));
    }

    @Override
    public void onDestroy() {
        mSubscriptions.unsubscribe();
    }
}
