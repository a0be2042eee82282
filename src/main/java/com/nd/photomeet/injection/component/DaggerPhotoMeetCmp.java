/*
 * Root Dagger component that hands out a MeetOperator and an Application from a PhotoMeetModule.
 * The Builder uses a new default PhotoMeetModule when none was given. initialize wraps both module
 * factories in DoubleCheck, so each value is created at most once per component and the same
 * instance comes back on every later call.
 */
package com.nd.photomeet.injection.component;

import android.app.Application;

import com.nd.photomeet.injection.module.PhotoMeetModule;
import com.nd.photomeet.injection.module.PhotoMeetModule_ApplicationFactory;
import com.nd.photomeet.injection.module.PhotoMeetModule_OperatorFactory;
import com.nd.photomeet.sdk.MeetOperator;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerPhotoMeetCmp implements PhotoMeetCmp {
  private Provider<MeetOperator> operatorProvider;
  private Provider<Application> applicationProvider;

  private DaggerPhotoMeetCmp(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * The path Dagger.photoMeetCmp takes: a builder given no module, hence the default
   * PhotoMeetModule.
   */
  public static PhotoMeetCmp create() {  
    return builder().build();
  }

  private void initialize(final Builder builder) {  
    // DoubleCheck creates the value on the first get under a lock and caches it, so concurrent
    // callers share one instance.
    this.operatorProvider = DoubleCheck.provider(PhotoMeetModule_OperatorFactory.create(builder.photoMeetModule));
    this.applicationProvider = DoubleCheck.provider(PhotoMeetModule_ApplicationFactory.create(builder.photoMeetModule));
  }

  @Override
  public MeetOperator operator() {  
    return operatorProvider.get();
  }

  @Override
  public Application application() {  
    return applicationProvider.get();
  }

  public static final class Builder {
    private PhotoMeetModule photoMeetModule;
    
    private Builder() {  
    }
    
    public PhotoMeetCmp build() {  
      if (photoMeetModule == null) {
        this.photoMeetModule = new PhotoMeetModule();
      }
      return new DaggerPhotoMeetCmp(this);
    }
    
    public Builder photoMeetModule(PhotoMeetModule photoMeetModule) {  
      this.photoMeetModule = Preconditions.checkNotNull(photoMeetModule);
      return this;
    }
  }
}
