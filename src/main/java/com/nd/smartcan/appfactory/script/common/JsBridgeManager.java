package com.nd.smartcan.appfactory.script.common;

import com.nd.smartcan.appfactory.businessInterface.IWebViewMenuItem;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.js.IJsModule;

/**
 * AppFactory's entry for JS modules and web menus. Nothing in this app calls it (the web view
 * component registers through its own events), so registrations are only logged.
 */
public final class JsBridgeManager {
	private static final String TAG = "JsBridgeManager";
	private static final JsBridgeManager INSTANCE = new JsBridgeManager();

	private JsBridgeManager() {
	}

	public static JsBridgeManager getInstance() {
		return INSTANCE;
	}

	public void registerJsBirdge(IJsModule jsModule) {
		Logger.w(TAG, "registerJsBirdge ignored: " + (jsModule != null ? jsModule.getEntryName() : null));
	}

	public void regiesterMenu(IWebViewMenuItem menuItem) {
		Logger.w(TAG, "regiesterMenu ignored: " + menuItem.getMenuId());
	}

	public void unRegiesterMenu(String who, String menuId) {
		Logger.w(TAG, "unRegiesterMenu ignored: " + who + " " + menuId);
	}
}
