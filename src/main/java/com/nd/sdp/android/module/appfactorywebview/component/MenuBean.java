/*
 * Mutable holder for one options-menu entry. WebViewActivity builds the item from the name and
 * icon. On selection, it fires the event named by mOnClickEventName with mExtendMsg as payload.
 * Only getMenuId comes from IWebViewMenuItem.
 */
package com.nd.sdp.android.module.appfactorywebview.component;

import android.graphics.drawable.Drawable;

import com.nd.smartcan.appfactory.businessInterface.IWebViewMenuItem;

/**
 * An item of the web screen's options menu, registered through event_register_appfactory_menu or
 * AppFactory.registerWebViewMenu.
 */
public class MenuBean implements IWebViewMenuItem {

	private String mMenuId;
	private String mMenuName;
	/**
	 * AppFactory event triggered when the item is selected.
	 */
	private String mOnClickEventName;
	private Drawable mMenuIcon;
	/**
	 * Passed to that event under "key_menu_extend_message".
	 */
	private String mExtendMsg;

	@Override
	public String getMenuId() {
		return mMenuId;
	}

	public void setmMenuId(String menuId) {
		mMenuId = menuId;
	}

	public String getmMenuName() {
		return mMenuName;
	}

	public void setmMenuName(String menuName) {
		mMenuName = menuName;
	}

	public String getmOnClickEventName() {
		return mOnClickEventName;
	}

	public void setmOnClickEventName(String onClickEventName) {
		mOnClickEventName = onClickEventName;
	}

	public Drawable getmMenuIcon() {
		return mMenuIcon;
	}

	public void setmMenuIcon(Drawable menuIcon) {
		mMenuIcon = menuIcon;
	}

	public String getmExtendMsg() {
		return mExtendMsg;
	}

	public void setmExtendMsg(String extendMsg) {
		mExtendMsg = extendMsg;
	}
}
