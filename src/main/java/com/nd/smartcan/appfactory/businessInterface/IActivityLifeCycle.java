package com.nd.smartcan.appfactory.businessInterface;

import android.content.Context;

/**
 * Observer of activity lifecycle steps, registered with AppFactory.registerLifeCycleObserver. Each
 * method receives the activity.
 */
public interface IActivityLifeCycle {
	String getName();

	void onCreated(Context context);

	void onStarted(Context context);

	void onResumed(Context context);

	void onPaused(Context context);

	void onStopped(Context context);

	void onDestroyed(Context context);
}
