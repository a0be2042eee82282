/*
 * Fills a WeMeetActivity's mPresenter field from a presenter provider. The constructor or create
 * captures the provider, and injectMembers or the static injectMPresenter asks it for one
 * presenter per call and assigns it to the activity.
 */
package com.nd.photomeet.ui.activity;

import com.nd.photomeet.ui.presenter.impl.WeMeetPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeMeetActivity_MembersInjector implements MembersInjector<WeMeetActivity> {
  private final Provider<WeMeetPresenter> mPresenterProvider;

  public WeMeetActivity_MembersInjector(Provider<WeMeetPresenter> mPresenterProvider) {  
      // The assert only takes effect when assertions are enabled. Otherwise a null provider is
      // stored and fails only at injection time.
      assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<WeMeetActivity> create(Provider<WeMeetPresenter> mPresenterProvider) {  
      return new WeMeetActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(WeMeetActivity instance) {  
    // A null activity fails with a NullPointerException before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPresenter(WeMeetActivity instance, Provider<WeMeetPresenter> mPresenterProvider) {  
    instance.mPresenter = mPresenterProvider.get();
  }
}
