/*
 * Sets MyMeetActivity.mPresenter from a Provider by writing the field directly, which needs that
 * field to be visible in this package rather than private. injectMembers rejects a null activity
 * with a NullPointerException and calls get() on each injection, so the provider's scope decides
 * whether activities share a presenter.
 */
package com.nd.photomeet.ui.activity;

import com.nd.photomeet.ui.presenter.impl.MyMeetPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyMeetActivity_MembersInjector implements MembersInjector<MyMeetActivity> {
    private final Provider<MyMeetPresenter> mPresenterProvider;

    public MyMeetActivity_MembersInjector(Provider<MyMeetPresenter> mPresenterProvider) {
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<MyMeetActivity> create(Provider<MyMeetPresenter> mPresenterProvider) {
        return new MyMeetActivity_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(MyMeetActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPresenter = this.mPresenterProvider.get();
    }
}
