/*
 * Hosts a WebView created in code with JavaScript enabled, registers a WebJsDispatcher on it under
 * JS_BRIDGE_NAME, and loads the URL from the Intent. The options menu is rebuilt from
 * WebViewJsManager's registered items each time it is prepared. Selecting an item fires that
 * item's AppFactory event.
 */
package com.nd.sdp.android.module.appfactorywebview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.sdp.android.module.appfactorywebview.component.MenuBean;
import com.nd.sdp.android.module.appfactorywebview.component.WebViewJsManager;
import com.nd.sdp.android.module.appfactorywebview.utils.WebViewUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import java.util.List;

/**
 * The web screen: shows the page named by the extra {@link WebViewUtils#KEY_URL}, gives its JS the
 * dispatcher {@link #JS_BRIDGE_NAME}, and offers the registered menu items.
 */
public class WebViewActivity extends Activity {

	public static final String JS_BRIDGE_NAME = "AppFactoryJsBridge";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps link navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		// The interface is added before loadUrl, since an added interface only appears to pages
		// loaded afterwards; this lets the first page's scripts see it.
		mWebView.addJavascriptInterface(new WebJsDispatcher(this, mWebView), JS_BRIDGE_NAME);
		mWebView.loadUrl(getIntent().getStringExtra(WebViewUtils.KEY_URL));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		List<MenuBean> menus = WebViewJsManager.getInstance().getMenus();
		for (int i = 0; i < menus.size(); i++) {
			// Each item's id and order are its list index, which onOptionsItemSelected uses to
			// find the MenuBean again.
			MenuItem item = menu.add(Menu.NONE, i, i, menus.get(i).getmMenuName());
			item.setIcon(menus.get(i).getmMenuIcon());
		}
		// With no registered items, false is returned and no menu is shown.
		return !menus.isEmpty();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		List<MenuBean> menus = WebViewJsManager.getInstance().getMenus();
		// Ids outside the list, such as items not added here, go to the default handling.
		if (item.getItemId() < 0 || item.getItemId() >= menus.size()) {
			return super.onOptionsItemSelected(item);
		}
		MenuBean menu = menus.get(item.getItemId());
		MapScriptable param = new MapScriptable();
		// The item's extend message travels to the event under "key_menu_extend_message".
		param.put("key_menu_extend_message", menu.getmExtendMsg());
		AppFactory.instance().triggerEvent(this, menu.getmOnClickEventName(), param);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}
}
