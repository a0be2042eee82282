/*
 * Builds MyMeetPresenter objects for dependency injection. get() takes a MeetOperator from the
 * stored Provider and passes it to the MyMeetPresenter constructor. It then runs the
 * MembersInjector over the result, and create() wraps the constructor.
 */
package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a {@link MyMeetPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.Factory
 */
public final class MyMeetPresenter_Factory implements Factory<MyMeetPresenter> {

    private final MembersInjector<MyMeetPresenter> myMeetPresenterMembersInjector;
    private final Provider<MeetOperator> pOperatorProvider;

    public MyMeetPresenter_Factory(MembersInjector<MyMeetPresenter> myMeetPresenterMembersInjector,
                                   Provider<MeetOperator> pOperatorProvider) {
        // These null checks only run when assertions are enabled; otherwise null providers are
        // stored as given.
        assert myMeetPresenterMembersInjector != null;
        this.myMeetPresenterMembersInjector = myMeetPresenterMembersInjector;
        assert pOperatorProvider != null;
        this.pOperatorProvider = pOperatorProvider;
    }

    @Override
    public MyMeetPresenter get() {
        // Each call builds and injects a new presenter, so callers never share a MyMeetPresenter
        // instance through this factory.
        return MembersInjectors.injectMembers(
                myMeetPresenterMembersInjector, new MyMeetPresenter(pOperatorProvider.get()));
    }

    public static Factory<MyMeetPresenter> create(
            MembersInjector<MyMeetPresenter> myMeetPresenterMembersInjector, Provider<MeetOperator> pOperatorProvider) {
        return new MyMeetPresenter_Factory(myMeetPresenterMembersInjector, pOperatorProvider);
    }
}
