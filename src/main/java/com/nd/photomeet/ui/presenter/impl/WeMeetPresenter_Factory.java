/*
 * Builds WeMeetPresenter objects for dependency injection. get() takes a MeetOperator from the
 * stored Provider and passes it to the WeMeetPresenter constructor. It then runs the
 * MembersInjector over the new presenter, and create() wraps the constructor.
 */
package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a {@link WeMeetPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.Factory
 */
public final class WeMeetPresenter_Factory implements Factory<WeMeetPresenter> {

    private final MembersInjector<WeMeetPresenter> weMeetPresenterMembersInjector;
    private final Provider<MeetOperator> pOperatorProvider;

    public WeMeetPresenter_Factory(MembersInjector<WeMeetPresenter> weMeetPresenterMembersInjector,
                                   Provider<MeetOperator> pOperatorProvider) {
        // These null checks apply only when assertions are enabled; otherwise null collaborators
        // are stored as given.
        assert weMeetPresenterMembersInjector != null;
        this.weMeetPresenterMembersInjector = weMeetPresenterMembersInjector;
        assert pOperatorProvider != null;
        this.pOperatorProvider = pOperatorProvider;
    }

    @Override
    public WeMeetPresenter get() {
        // Every call creates and injects a fresh presenter, so each one gets its own list,
        // position and paging subscription.
        return MembersInjectors.injectMembers(
                weMeetPresenterMembersInjector, new WeMeetPresenter(pOperatorProvider.get()));
    }

    public static Factory<WeMeetPresenter> create(
            MembersInjector<WeMeetPresenter> weMeetPresenterMembersInjector, Provider<MeetOperator> pOperatorProvider) {
        return new WeMeetPresenter_Factory(weMeetPresenterMembersInjector, pOperatorProvider);
    }
}
