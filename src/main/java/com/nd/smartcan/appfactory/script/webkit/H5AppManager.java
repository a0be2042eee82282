/*
 * Forwards web page requests to whichever protocol is currently set in HtmlPageManagerAgent. The
 * agent is fetched anew on every call, so one set later, as by a component's afterInit, is picked
 * up. Each of the three page methods looks it up through getAgent, and when none is set it does
 * nothing or returns null.
 */
package com.nd.smartcan.appfactory.script.webkit;

import android.content.Context;

import com.nd.smartcan.appfactory.AppFactoryConfig;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.html.HtmlPageManagerAgent;
import com.nd.smartcan.appfactory.vm.IResourceProtocol;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * The "http" protocol (also used for https, local and online): hands the page to the agent set in
 * HtmlPageManagerAgent. Without an agent the page is logged and nothing opens.
 */
public class H5AppManager implements IResourceProtocol {
	private static final String TAG = "H5AppManager";

	/**
	 * The config is not kept, because all state lives in the agent holder.
	 */
	public H5AppManager(AppFactoryConfig config) {
	}

	@Override
	public void goPage(Context context, PageUri pageUri) {
		IResourceProtocol agent = getAgent(pageUri);
		if (agent != null) {
			agent.goPage(context, pageUri);
		}
	}

	@Override
	public PageWrapper getPage(Context context, PageUri pageUri) {
		IResourceProtocol agent = getAgent(pageUri);
		return agent != null ? agent.getPage(context, pageUri) : null;
	}

	@Override
	public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
		IResourceProtocol agent = getAgent(pageUri);
		if (agent != null) {
			agent.goPageForResult(pageUri, callBackListener);
		}
	}

	private IResourceProtocol getAgent(PageUri pageUri) {
		// This is not cached, because the holder's most recently set agent must win.
		IResourceProtocol agent = HtmlPageManagerAgent.getInstance().getHtmlPageManagerAgent();
		if (agent == null) {
			Logger.e(TAG, "no web page agent registered, cannot open " + pageUri.getPageUrl());
		}
		return agent;
	}
}
