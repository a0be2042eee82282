package com.nd.smartcan.appfactory.script.common;

import com.nd.sdp.android.module.appfactorywebview.component.MenuBean;
import com.nd.sdp.android.module.appfactorywebview.component.WebViewJsManager;
import com.nd.smartcan.appfactory.businessInterface.IWebViewMenuItem;
import com.nd.smartcan.frame.js.IJsModule;

/**
 * AppFactory's entry for JS modules and web menus: hands them to the web container's registry
 * (WebViewJsManager), where WebViewComponent's events put theirs too.
 */
public final class JsBridgeManager {
	private static final JsBridgeManager INSTANCE = new JsBridgeManager();

	private JsBridgeManager() {
	}

	public static JsBridgeManager getInstance() {
		return INSTANCE;
	}

	public void registerJsBridge(IJsModule jsModule) {
		WebViewJsManager.getInstance().registerAppFactoryJSBridge(jsModule, jsModule != null ? jsModule.getEntryName() : null);
	}

	/** The web screen shows a {@link MenuBean}, the menu item that the program makes. */
	public void registerMenu(IWebViewMenuItem menuItem) {
		WebViewJsManager.getInstance().registerMenu((MenuBean) menuItem);
	}

	public void unRegisterMenu(String who, String menuId) {
		WebViewJsManager.getInstance().unRegisterMenu(menuId);
	}
}
