package com.nd.smartcan.appfactory.vm;

import android.content.Context;

import com.nd.smartcan.appfactory.component.ICallBackListener;

/**
 * Opens the pages of one protocol ("cmp", "http").
 */
public interface IResourceProtocol {
	void goPage(Context context, PageUri pageUri);

	PageWrapper getPage(Context context, PageUri pageUri);

	void goPageForResult(PageUri pageUri, ICallBackListener callBackListener);
}
