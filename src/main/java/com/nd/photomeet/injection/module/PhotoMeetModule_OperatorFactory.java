/*
 * Dagger factory that builds a MeetOperator by calling the module's operator() on each get(), with
 * no caching of its own. A null return fails in Preconditions.checkNotNull with the shown message.
 * create wraps a module in a new factory.
 */
package com.nd.photomeet.injection.module;

import com.nd.photomeet.sdk.MeetOperator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PhotoMeetModule_OperatorFactory implements Factory<MeetOperator> {
  private final PhotoMeetModule module;

  public PhotoMeetModule_OperatorFactory(PhotoMeetModule module) { 
    assert module != null;
    this.module = module;
  }

  @Override
  public MeetOperator get() {  
    return Preconditions.checkNotNull(
        module.operator(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MeetOperator> create(PhotoMeetModule module) {  
    return new PhotoMeetModule_OperatorFactory(module);
  }
}
