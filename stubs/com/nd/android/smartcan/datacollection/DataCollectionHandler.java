// Stand-in for the data collection (analytics) library: event stores are not kept.
package com.nd.android.smartcan.datacollection;

public final class DataCollectionHandler {

	private DataCollectionHandler() {
	}

	public static void addEventSave(String name, Object eventSave) {
	}
}
