package com.nd.smartcan.appfactory.businessInterface;

/**
 * A menu item for the web view.
 */
public interface IWebViewMenuItem {
	String getMenuId();
}
