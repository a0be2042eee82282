package com.nd.photomeet.injection.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PhotoMeetModule_ApplicationFactory implements Factory<Application> {
  private final PhotoMeetModule module;

  public PhotoMeetModule_ApplicationFactory(PhotoMeetModule module) { 
    // Java asserts run only when assertions are enabled; otherwise a null module is stored
    // unchecked.
    assert module != null;
    this.module = module;
  }

  /**
   * Calls module.application() on every get(), without caching; its null result before AppFactory
   * initialises reaches Preconditions.checkNotNull with this message.
   */
  @Override
  public Application get() {  
    return Preconditions.checkNotNull(
        module.application(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(PhotoMeetModule module) {  
    return new PhotoMeetModule_ApplicationFactory(module);
  }
}
