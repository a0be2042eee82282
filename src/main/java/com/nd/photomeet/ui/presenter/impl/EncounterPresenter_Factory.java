/*
 * Builds EncounterPresenter objects for dependency injection. get() takes a MeetOperator from the
 * stored Provider and passes it to the EncounterPresenter constructor. It then runs the stored
 * MembersInjector over the new presenter and returns it, and create() is a static shortcut for the
 * constructor.
 */
package com.nd.photomeet.ui.presenter.impl;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a {@link EncounterPresenter} instance,
 * with injected members.
 *
 * @see dagger.internal.Factory
 */
public final class EncounterPresenter_Factory implements Factory<EncounterPresenter> {

    private final MembersInjector<EncounterPresenter> encounterPresenterMembersInjector;
    private final Provider<MeetOperator> operatorProvider;

    public EncounterPresenter_Factory(MembersInjector<EncounterPresenter> encounterPresenterMembersInjector,
                                      Provider<MeetOperator> operatorProvider) {
        // These asserts reject null collaborators only when the JVM runs with assertions enabled;
        // otherwise a null is stored unchecked.
        assert encounterPresenterMembersInjector != null;
        this.encounterPresenterMembersInjector = encounterPresenterMembersInjector;
        assert operatorProvider != null;
        this.operatorProvider = operatorProvider;
    }

    @Override
    public EncounterPresenter get() {
        // A new presenter is built on every call, and the provider is asked for an operator each
        // time, so no instance is shared between calls.
        return MembersInjectors.injectMembers(
                encounterPresenterMembersInjector, new EncounterPresenter(operatorProvider.get()));
    }

    public static Factory<EncounterPresenter> create(
            MembersInjector<EncounterPresenter> encounterPresenterMembersInjector,
            Provider<MeetOperator> operatorProvider) {
        return new EncounterPresenter_Factory(encounterPresenterMembersInjector, operatorProvider);
    }
}
