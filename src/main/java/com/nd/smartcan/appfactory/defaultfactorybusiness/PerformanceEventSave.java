package com.nd.smartcan.appfactory.defaultfactorybusiness;

import android.content.Context;

/**
 * Receives the start-up timings from data collection, which is a no-op stand-in here, so nothing
 * is kept.
 */
public class PerformanceEventSave implements IPerformSave {

	public PerformanceEventSave(Context context) {
	}

	public void onDestroy() {
	}
}
