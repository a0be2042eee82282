package com.nd.smartcan.appfactory.html;

import com.nd.smartcan.appfactory.vm.IResourceProtocol;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * Holds the protocol that opens web pages; the web view component sets it in its afterInit. The
 * last one set wins.
 */
public final class HtmlPageManagerAgent {
	private static final HtmlPageManagerAgent INSTANCE = new HtmlPageManagerAgent();
	private volatile IResourceProtocol mAgent;

	private HtmlPageManagerAgent() {
	}

	public static HtmlPageManagerAgent getInstance() {
		return INSTANCE;
	}

	public void setHtmlPageManagerAgent(String who, IResourceProtocol agent) {
		Logger.i("HtmlPageManagerAgent", who + " sets the web page agent");
		mAgent = agent;
	}

	public IResourceProtocol getHtmlPageManagerAgent() {
		return mAgent;
	}
}
