package com.nd.sdp.android.module.appfactorywebview.component;

import android.text.TextUtils;

import com.nd.android.sdp.common.photopicker.js.PhotoSelector;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.webview.innermodule.SysModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JS modules (name -> object with @JsBridge methods) and the menu items that every web screen offers.
 * "sys" and the photo picker are built in; components add more through WebViewComponent's events.
 */
public class WebViewJsManager {

	private static final String TAG = "WebViewJsManager";
	public static final String PHOTO_SELECTOR_NAME = "PhotoSelector";

	private static WebViewJsManager sInstance;

	private final Map<String, Object> mJsObjects = new HashMap<String, Object>();
	// keyed by menu id, in registration order
	private final Map<String, MenuBean> mMenus = new LinkedHashMap<String, MenuBean>();

	public static synchronized WebViewJsManager getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewJsManager();
		}
		return sInstance;
	}

	private WebViewJsManager() {
		mJsObjects.put(SysModule.MODULE_NAME, new SysModule());
		mJsObjects.put(PHOTO_SELECTOR_NAME, PhotoSelector.getInstance());
	}

	/** Forgets what components registered; the next getInstance starts again with the built-in modules. */
	public void destroy() {
		synchronized (WebViewJsManager.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public synchronized void registerAppFactoryJSBridge(Object jsObject, String jsName) {
		if (jsObject == null || TextUtils.isEmpty(jsName)) {
			Logger.w(TAG, "js object or name is empty, not registered: " + jsName);
			return;
		}
		mJsObjects.put(jsName, jsObject);
	}

	public synchronized Object getJsObject(String jsName) {
		return mJsObjects.get(jsName);
	}

	public synchronized void registerMenu(MenuBean menuBean) {
		mMenus.put(menuBean.getMenuId(), menuBean);
	}

	public synchronized void unRegisterMenu(String menuId) {
		mMenus.remove(menuId);
	}

	public synchronized List<MenuBean> getMenus() {
		return new ArrayList<MenuBean>(mMenus.values());
	}
}
