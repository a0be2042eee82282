package com.nd.smartcan.appfactory.vm;

/**
 * One page route of routes.json: the page url a routed url goes to.
 */
public class RouteBean {
	private final String mPageUrl;

	public RouteBean(String pageUrl) {
		mPageUrl = pageUrl;
	}

	public String getPageUrl() {
		return mPageUrl;
	}
}
