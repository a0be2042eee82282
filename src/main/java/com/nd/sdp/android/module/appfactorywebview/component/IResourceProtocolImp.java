/*
 * Forwards web page requests to the component registered under COMPONENT_ID. Each call looks that
 * component up anew through AppFactory. When none is registered, it logs an error: goPage and
 * goPageForResult then do nothing, while getPage returns null.
 */
package com.nd.sdp.android.module.appfactorywebview.component;

import android.content.Context;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.vm.IResourceProtocol;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * The agent AppFactory's "http" protocol hands web pages to: the registered WebViewComponent opens them.
 */
public class IResourceProtocolImp implements IResourceProtocol {

	private static final String TAG = "IResourceProtocolImp";
	private static final String COMPONENT_ID = "com.nd.sdp.webviewcomponent";

	@Override
	public void goPage(Context context, PageUri pageUri) {
		ComponentBase component = getComponent();
		// Without a component the request is dropped, and the caller gets no error back.
		if (component != null) {
			component.goPage(context, pageUri);
		}
	}

	@Override
	public PageWrapper getPage(Context context, PageUri pageUri) {
		ComponentBase component = getComponent();
		return component != null ? component.getPage(context, pageUri) : null;
	}

	@Override
	public void goPageForResult(PageUri pageUri, ICallBackListener callBackListener) {
		ComponentBase component = getComponent();
		if (component != null) {
			component.goPageForResult(pageUri, callBackListener);
		}
	}

	private ComponentBase getComponent() {
		// The lookup runs on every call, so a component registered later is found on the next
		// request.
		ComponentBase component = AppFactory.instance().getComponent(COMPONENT_ID);
		if (component == null) {
			Logger.e(TAG, COMPONENT_ID + " is not registered");
		}
		return component;
	}
}
