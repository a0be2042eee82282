/*
 * Dagger module with two singleton-scoped bindings: a new MeetOperatorImpl as the MeetOperator,
 * and the AppFactory application context cast to Application, or null while AppFactory is not
 * initialised.
 */
package com.nd.photomeet.injection.module;

import android.app.Application;

import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.sdk.MeetOperatorImpl;
import com.nd.smartcan.appfactory.AppFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PhotoMeetModule {
    @Provides
    @Singleton
    public MeetOperator operator() {
        return new MeetOperatorImpl();
    }

    @Provides
    @Singleton
    public Application application() {
        return AppFactory.instance().isInited() ? (Application) AppFactory.instance().getApplicationContext() : null;
    }
}
