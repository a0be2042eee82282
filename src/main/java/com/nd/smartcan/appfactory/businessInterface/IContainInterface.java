package com.nd.smartcan.appfactory.businessInterface;

/**
 * Implemented by container (tab host) activities. Container-only lifecycle observers see only these
 * activities.
 */
public interface IContainInterface {
	/**
	 * @return true when the container shows the page url as one of its tabs
	 */
	boolean hasTabPage(String url);

	void goTabPage(String url);
}
