// Stand-in for the data collection (analytics) library: timings are not collected.
package com.nd.android.smartcan.datacollection;

import android.content.Context;

public final class DataCollection {

	private DataCollection() {
	}

	public static void stopMethodTracing(Context context, String eventSaveName, String key, String value) {
	}
}
