package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.b_2;
import dagger.internal.MembersInjectors;
import dagger.internal.d;

import javax.inject.Provider;

/**
 * Creates a {@link MyMeetPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.d
 */
public final class MyMeetPresenter_Factory implements d<MyMeetPresenter> {

    private final b_2<MyMeetPresenter> myMeetPresenterMembersInjector;
    private final Provider<MeetOperator> pOperatorProvider;

    public MyMeetPresenter_Factory(b_2<MyMeetPresenter> myMeetPresenterMembersInjector,
                                   Provider<MeetOperator> pOperatorProvider) {
        // Java assert only runs with assertions enabled, so otherwise a null injector or provider
        // is stored without complaint.
        assert myMeetPresenterMembersInjector != null;
        this.myMeetPresenterMembersInjector = myMeetPresenterMembersInjector;
        assert pOperatorProvider != null;
        this.pOperatorProvider = pOperatorProvider;
    }

    @Override
    public MyMeetPresenter get() {
        // Each call builds a new presenter, using whatever operator the provider returns on that
        // call.
        return MembersInjectors.a(
                myMeetPresenterMembersInjector, new MyMeetPresenter(pOperatorProvider.get()));
    }

    public static d<MyMeetPresenter> create(
            b_2<MyMeetPresenter> myMeetPresenterMembersInjector, Provider<MeetOperator> pOperatorProvider) {
        return new MyMeetPresenter_Factory(myMeetPresenterMembersInjector, pOperatorProvider);
    }
}
