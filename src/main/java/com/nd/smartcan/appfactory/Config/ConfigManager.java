package com.nd.smartcan.appfactory.Config;

import android.content.Context;

import com.nd.smartcan.appfactory.component.ComponentEntry;

import java.util.List;

/**
 * Page and service configuration of the components. This app has no pages.json and no service
 * configuration: components are reached by their id, so every step here is empty.
 */
public class ConfigManager implements IConfigManager {

	public ConfigManager(Context context, String pagesPath) {
	}

	public void initComponentConfig(List<ComponentEntry> componentEntries) {
	}

	public void initServiceConfig() {
	}

	public void initPageConfig() {
	}

	public void resetPageConfig() {
	}

	public void resetComponentConfig(List<ComponentEntry> componentEntries) {
	}

	public void onDestroy() {
	}
}
