/*
 * Dagger module that gives the graph the Activity passed to its constructor, both as an Activity
 * and as a Context qualified with @ActivityContext.
 */
package com.nd.photomeet.injection.module;

import android.app.Activity;
import android.content.Context;

import com.nd.photomeet.injection.ActivityContext;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
	private Activity mActivity;

	public ActivityModule(Activity pActivity) {
		mActivity = pActivity;
	}

	@Provides
	Activity provideActivity() {
		return mActivity;
	}

    @Provides
    @ActivityContext
    Context provideContext(){
        return mActivity;
    }
}
