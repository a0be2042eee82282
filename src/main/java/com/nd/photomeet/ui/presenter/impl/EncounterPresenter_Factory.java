package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.b_2;
import dagger.internal.MembersInjectors;
import dagger.internal.d;

import javax.inject.Provider;

/**
 * Creates a {@link EncounterPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.d
 */
public final class EncounterPresenter_Factory implements d<EncounterPresenter> {

    /**
     * A null value stored here is not rejected, because the asserts in the constructor are skipped
     * when Java assertions are off.
     */
    private final b_2<EncounterPresenter> encounterPresenterMembersInjector;
    private final Provider<MeetOperator> operatorProvider;

    public EncounterPresenter_Factory(b_2<EncounterPresenter> encounterPresenterMembersInjector,
                                      Provider<MeetOperator> operatorProvider) {
        // Java assert only runs with assertions enabled, so otherwise a null argument goes
        // unnoticed here.
        assert encounterPresenterMembersInjector != null;
        this.encounterPresenterMembersInjector = encounterPresenterMembersInjector;
        assert operatorProvider != null;
        this.operatorProvider = operatorProvider;
    }

    @Override
    public EncounterPresenter get() {
        // Each call builds a new presenter, using whatever operator the provider returns on that
        // call.
        return MembersInjectors.a(
                encounterPresenterMembersInjector, new EncounterPresenter(operatorProvider.get()));
    }

    public static d<EncounterPresenter> create(
            b_2<EncounterPresenter> encounterPresenterMembersInjector,
            Provider<MeetOperator> operatorProvider) {
        return new EncounterPresenter_Factory(encounterPresenterMembersInjector, operatorProvider);
    }
}
