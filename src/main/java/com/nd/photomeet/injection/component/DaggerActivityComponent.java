/*
 * Dagger component that injects presenters into WeMeetActivity, EncounterActivity and
 * MyMeetActivity, all built on a MeetOperator taken from a PhotoMeetCmp. The Builder must receive
 * that PhotoMeetCmp before build. initialize then chains providers: an operator provider over the
 * parent component, one presenter factory per screen fed by it, and one members injector per
 * activity fed by its presenter provider. Each inject call runs the matching injector on the
 * activity passed in.
 */
package com.nd.photomeet.injection.component;

import com.nd.photomeet.injection.module.ActivityModule;
import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.ui.activity.EncounterActivity;
import com.nd.photomeet.ui.activity.EncounterActivity_MembersInjector;
import com.nd.photomeet.ui.activity.MyMeetActivity;
import com.nd.photomeet.ui.activity.MyMeetActivity_MembersInjector;
import com.nd.photomeet.ui.activity.WeMeetActivity;
import com.nd.photomeet.ui.activity.WeMeetActivity_MembersInjector;
import com.nd.photomeet.ui.presenter.impl.EncounterPresenter;
import com.nd.photomeet.ui.presenter.impl.EncounterPresenter_Factory;
import com.nd.photomeet.ui.presenter.impl.MyMeetPresenter;
import com.nd.photomeet.ui.presenter.impl.MyMeetPresenter_Factory;
import com.nd.photomeet.ui.presenter.impl.WeMeetPresenter;
import com.nd.photomeet.ui.presenter.impl.WeMeetPresenter_Factory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Assigned once in initialize; none is wrapped in DoubleCheck here, unlike the providers in
   * DaggerPhotoMeetCmp.
   */
  private Provider<MeetOperator> operatorProvider;
  private Provider<WeMeetPresenter> weMeetPresenterProvider;
  private MembersInjector<WeMeetActivity> weMeetActivityMembersInjector;
  private Provider<EncounterPresenter> encounterPresenterProvider;
  private MembersInjector<EncounterActivity> encounterActivityMembersInjector;
  private Provider<MyMeetPresenter> myMeetPresenterProvider;
  private MembersInjector<com.nd.photomeet.ui.activity.MyMeetActivity> myMeetActivityMembersInjector;

  private DaggerActivityComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Captures the parent component now and asks it for the operator on every get; a null operator
    // makes checkNotNull throw a NullPointerException with the message shown.
    this.operatorProvider = new Factory() {
      private final PhotoMeetCmp photoMeetCmp = builder.photoMeetCmp;

      @Override
      public Object get() {
        return provideOperator();
      }

      public MeetOperator provideOperator() {
        return Preconditions.checkNotNull(photoMeetCmp.operator(), "Cannot return null from a non-@Nullable component method");
      }
    };
    // Order matters: operatorProvider must be assigned before these factories take it, and each
    // presenter provider before its activity injector, or they would capture null.
    // MembersInjectors.noOp means the presenters get no field injection, only the operator through
    // their factories.
    this.weMeetPresenterProvider = WeMeetPresenter_Factory.create(
        MembersInjectors.noOp(),
        operatorProvider);
    this.weMeetActivityMembersInjector = WeMeetActivity_MembersInjector.create(weMeetPresenterProvider);
    this.encounterPresenterProvider = EncounterPresenter_Factory.create(
        MembersInjectors.noOp(),
        operatorProvider);
    this.encounterActivityMembersInjector = EncounterActivity_MembersInjector.create(encounterPresenterProvider);
    this.myMeetPresenterProvider = MyMeetPresenter_Factory.create(
        MembersInjectors.noOp(),
        operatorProvider);
    this.myMeetActivityMembersInjector = MyMeetActivity_MembersInjector.create(myMeetPresenterProvider);
  }

  @Override
  public void inject(WeMeetActivity pWeMeetActivity) {  
    weMeetActivityMembersInjector.injectMembers(pWeMeetActivity);
  }

  @Override
  public void inject(EncounterActivity encounterActivity) {  
    encounterActivityMembersInjector.injectMembers(encounterActivity);
  }

  @Override
  public void inject(com.nd.photomeet.ui.activity.MyMeetActivity pMyMeetActivity) {  
    myMeetActivityMembersInjector.injectMembers(pMyMeetActivity);
  }

  public static final class Builder {
    private PhotoMeetCmp photoMeetCmp;
    
    private Builder() {  
    }
    
    /**
     * Fails fast with IllegalStateException when photoMeetCmp was never set, naming the missing
     * type.
     */
    public ActivityComponent build() {  
      if (photoMeetCmp == null) {
        throw new IllegalStateException(PhotoMeetCmp.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }
    
    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {  
      Preconditions.checkNotNull(activityModule);
      return this;
    }
    
    /**
     * A null argument throws NullPointerException here rather than at build time.
     */
    public Builder photoMeetCmp(PhotoMeetCmp photoMeetCmp) {  
      this.photoMeetCmp = Preconditions.checkNotNull(photoMeetCmp);
      return this;
    }
  }
}
