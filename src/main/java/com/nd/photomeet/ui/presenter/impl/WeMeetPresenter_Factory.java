package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.b_2;
import dagger.internal.MembersInjectors;
import dagger.internal.d;

import javax.inject.Provider;

/**
 * Creates a {@link WeMeetPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.d
 */
public final class WeMeetPresenter_Factory implements d<WeMeetPresenter> {

    private final b_2<WeMeetPresenter> weMeetPresenterMembersInjector;
    private final Provider<MeetOperator> pOperatorProvider;

    public WeMeetPresenter_Factory(b_2<WeMeetPresenter> weMeetPresenterMembersInjector,
                                   Provider<MeetOperator> pOperatorProvider) {
        // Java assert only runs with assertions enabled, so otherwise a null injector or provider
        // is stored without complaint.
        assert weMeetPresenterMembersInjector != null;
        this.weMeetPresenterMembersInjector = weMeetPresenterMembersInjector;
        assert pOperatorProvider != null;
        this.pOperatorProvider = pOperatorProvider;
    }

    @Override
    public WeMeetPresenter get() {
        // Each call builds a new presenter, using whatever operator the provider returns on that
        // call.
        return MembersInjectors.a(
                weMeetPresenterMembersInjector, new WeMeetPresenter(pOperatorProvider.get()));
    }

    public static d<WeMeetPresenter> create(
            b_2<WeMeetPresenter> weMeetPresenterMembersInjector, Provider<MeetOperator> pOperatorProvider) {
        return new WeMeetPresenter_Factory(weMeetPresenterMembersInjector, pOperatorProvider);
    }
}
