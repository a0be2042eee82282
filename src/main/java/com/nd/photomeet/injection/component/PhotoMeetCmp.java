/*
 * Dagger component in singleton scope built from PhotoMeetModule; its two provision methods expose
 * the shared MeetOperator and Application to components that depend on it.
 */
package com.nd.photomeet.injection.component;

import android.app.Application;

import com.nd.photomeet.injection.module.PhotoMeetModule;
import com.nd.photomeet.sdk.MeetOperator;

import javax.inject.Singleton;

import dagger.Component;

/**
 * 应用级组件，向Activity组件提供MeetOperator和Application
 */
@Singleton
@Component(modules = PhotoMeetModule.class)
public interface PhotoMeetCmp {

    MeetOperator operator();

    Application application();
}
