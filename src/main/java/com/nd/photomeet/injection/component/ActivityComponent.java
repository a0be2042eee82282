/*
 * Dagger component that injects the presenters and other dependencies into the three activities,
 * using ActivityModule and the objects PhotoMeetCmp exposes.
 */
package com.nd.photomeet.injection.component;

import com.nd.photomeet.injection.module.ActivityModule;
import com.nd.photomeet.ui.activity.EncounterActivity;
import com.nd.photomeet.ui.activity.MyMeetActivity;
import com.nd.photomeet.ui.activity.WeMeetActivity;

import dagger.Component;

/**
 * Activity级组件，向页面注入Presenter
 */
@Component(dependencies = PhotoMeetCmp.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(WeMeetActivity pWeMeetActivity);

    void inject(EncounterActivity pEncounterActivity);

    void inject(MyMeetActivity pMyMeetActivity);
}
