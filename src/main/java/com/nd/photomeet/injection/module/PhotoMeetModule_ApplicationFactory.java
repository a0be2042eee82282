package com.nd.photomeet.injection.module;

import android.app.Application;

import dagger.internal.d;
import dagger.internal.h;

public final class PhotoMeetModule_ApplicationFactory implements d<Application> {
  private final PhotoMeetModule module;

  public PhotoMeetModule_ApplicationFactory(PhotoMeetModule module) { 
    // Java asserts run only when assertions are enabled; otherwise a null module is stored
    // unchecked.
    assert module != null;
    this.module = module;
  }

  /**
   * Calls module.application() on every get(), without caching; its null result before AppFactory
   * initialises reaches h.a with this message.
   */
  @Override
  public Application get() {  
    return h.a(
        module.application(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d<Application> create(PhotoMeetModule module) {  
    return new PhotoMeetModule_ApplicationFactory(module);
  }
}
