/*
 * Fills EncounterActivity's mPresenter from a Dagger Provider, calling get once per injection.
 * injectMembers rejects a null activity with an exception, while the static injectMPresenter makes
 * the same assignment without that check.
 */
package com.nd.photomeet.ui.activity;

import com.nd.photomeet.ui.presenter.impl.EncounterPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EncounterActivity_MembersInjector implements MembersInjector<EncounterActivity> {
    private final Provider<EncounterPresenter> mPresenterProvider;

    public EncounterActivity_MembersInjector(Provider<EncounterPresenter> mPresenterProvider) {
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<EncounterActivity> create(Provider<EncounterPresenter> mPresenterProvider) {
        return new EncounterActivity_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(EncounterActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether this returns a new or a shared presenter depends on the scope of the provider's
        // binding.
        instance.mPresenter = this.mPresenterProvider.get();
    }

    public static void injectMPresenter(EncounterActivity instance, Provider<EncounterPresenter> mPresenterProvider) {
        instance.mPresenter = mPresenterProvider.get();
    }
}
