/*
 * Connects a web-view component to the AppFactory framework. After init, it registers a resource
 * protocol agent and two events. The events are routed to menu registration and JS bridge
 * registration on WebViewJsManager. Pages open by starting an activity whose class
 * AppFactoryWebActivityManager picks at each launch. getPage only forwards the component's own cmp
 * web page to goPage, and onDestroy tears down both shared managers.
 */
package com.nd.sdp.android.module.appfactorywebview.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.sdp.android.module.appfactorywebview.utils.WebViewUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.html.HtmlPageManagerAgent;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import java.util.Objects;

public class WebViewComponent extends ComponentBase {

	private final String TAG = "WebViewComponent";

	// 注册JS Bridge
	private final String METHOD_REGISTER_JSBRIDGE = "registerJsBridge";
	// 注册菜单接口
	private final String METHOD_REGISTER_MENU = "registerMenu";

	@Override
	public void onInit() {
	}

	@Override
	public void afterInit() {
		// 设置 PageManagerAgent
		HtmlPageManagerAgent.getInstance().setHtmlPageManagerAgent(
				WebViewComponent.class.getName(), new IResourceProtocolImp());

		// 注册事件
		AppFactory.instance().registerEvent(getContext(), "event_register_appfactory_jsbridge", getId(), METHOD_REGISTER_JSBRIDGE, false);
		AppFactory.instance().registerEvent(getContext(), "event_register_appfactory_menu", getId(), METHOD_REGISTER_MENU, false);
	}

	@Override
	public void afterInitByAsyn() {
	}

	// 注销
	@Override
	public void onDestroy() {
		WebViewJsManager.getInstance().destroy(); // 销毁JSBridgeManager
		AppFactoryWebActivityManager.instance().onDestroy();
	}

	@Override
	public void goPage(Context context, PageUri pageUri) {
		if (pageUri != null) {
			LogHandler.d(TAG, "goPage, pageUri=" + pageUri.getPageUrl());
		}

		// Only http and https URIs and this component's own cmp page (whose param webview_url names
		// the page to show) launch an activity; a null pageUri or any other address does nothing here.
		if (pageUri != null && (pageUri.getProtocol().equals("http")
				|| pageUri.getProtocol().equals("https")
				|| pageUri.getPageUrl().contains("cmp://com.nd.sdp.webviewcomponent/web"))) {

			Intent intent = new Intent();
			// The activity class is not fixed here; it is asked from AppFactoryWebActivityManager
			// for every launch.
			String className = AppFactoryWebActivityManager.instance().getNextNormalWebClassName();
			intent.setClassName(context, className);
			// NEW_TASK lets the activity start from a context that is not an Activity, which
			// Android otherwise refuses.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 处理参数
			WebViewUtils.setStartIntentExtra(pageUri, intent);
			LogHandler.d(TAG, "startActivity " + intent.getClass().getName());
			context.startActivity(intent);
		}
	}

	@Override
	public PageWrapper getPage(Context context, PageUri pageUri) {
		if (pageUri != null) {
			// Only a cmp URI pointing at this component's web page is handled, as a side effect
			// through goPage; getPage still returns null, so callers never receive a PageWrapper.
			if (pageUri.getProtocol().equals("cmp") && 
					pageUri.getPageUrl().contains("cmp://com.nd.sdp.webviewcomponent/web")) {
				goPage(context,pageUri);
			}
		}
		
		return null;
	}

	@Override
	public void goPageForResult(PageUri pageUri, ICallBackListener listener) {
	}

	@Override
	protected MapScriptable receiveEvent(Context context, String eventId,MapScriptable params) {
		if (METHOD_REGISTER_JSBRIDGE.equals(eventId)) {
			return registerJsBridge(context, params);
		} else if (METHOD_REGISTER_MENU.equals(eventId)) {
			return registerMenu(context, params);
		} else {
			// Any event name other than the two registered ones falls back to the base class
			// handling.
			return super.receiveEvent(context, eventId, params);
		}
	}
	/**
	 *  注册菜单
	 */
	public MapScriptable registerMenu(Context context, MapScriptable table) {
		try {
			// A null table is only logged; the next get then throws NullPointerException, which
			// the catch below logs, so nothing is registered.
			if (table == null) {
				Logger.w(TAG, "发现注册的菜单参数是空，无效注册");
			}

			// Missing keys become empty strings, so a menu without id or name is rejected below,
			// while an empty click event or extend message is accepted.
			String menuId = Objects.toString(table.get("key_menu_id"), "");
			String menuName = Objects.toString(table.get("key_menu_name"), "");
			String onClickEventName = Objects.toString(table.get("key_menu_click_event_name"), "");
			Object menuIcon = table.get("key_menu_icon");

			String extendMsg = Objects.toString(table.get("key_menu_extend_message"), "");

			if (TextUtils.isEmpty(menuId) || TextUtils.isEmpty(menuName)) {
				Logger.w(TAG, "无效的webview菜单，id和名字两者都不能为空");
			} else {
				Logger.w(TAG, "menuId=" + menuId + "menuName=" + menuName
						+ "onClickEvent=" + onClickEventName + "extendMsg"
						+ extendMsg);
				
				MenuBean menuBean = new MenuBean();
				menuBean.setmExtendMsg(extendMsg);
				menuBean.setmMenuId(menuId);
				menuBean.setmMenuName(menuName);
				menuBean.setmOnClickEventName(onClickEventName);
				// The icon is optional: a missing or non-Drawable value is logged and the menu is
				// still registered without it.
				if (menuIcon != null && menuIcon instanceof Drawable) {
					menuBean.setmMenuIcon((Drawable) menuIcon);
				} else {
					Logger.w(TAG, "注册的菜单 menuIcon 不是Drawable类型 id是" + menuId + "menuName=" + menuName);
				}
				
				WebViewJsManager.getInstance().registerMenu(menuBean);
			}
		} catch (NullPointerException e) {
			Logger.w(TAG, e.getMessage());
		}
		return null;
	}

	public MapScriptable registerJsBridge(Context context, MapScriptable table) {
		try {
			Object jsObject = table.get("key_js_object");
			// The name is cast directly, so the value under key_js_name must be a String or null.
			String jsName = (String) table.get("key_js_name");
			Logger.w(TAG, "name is " + jsName
					+ " 对象不为空" + (jsObject == null));
			WebViewJsManager.getInstance().registerAppFactoryJSBridge(jsObject,
					jsName);
		} catch (NullPointerException e) {
			Logger.w(TAG, e.getMessage());
		}
		
		// Both registration handlers always return null, so the event caller gets no result map.
		return null;
	}

}
