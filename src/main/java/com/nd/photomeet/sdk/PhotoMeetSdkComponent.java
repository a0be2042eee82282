/*
 * Component entry for the app framework that performs no work: its lifecycle hooks and page
 * navigation methods are empty.
 */
package com.nd.photomeet.sdk;

import android.content.Context;

import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

public class PhotoMeetSdkComponent extends ComponentBase {
    @Override
    public void onInit() {

    }

    @Override
    public void onDestroy() {

    }

    public PhotoMeetSdkComponent() {

    }

    /**
     * ****************************************************************************************************************
     * 默认外部调用的方法
     * ****************************************************************************************************************
     */
    @Override
    public void goPage(Context currentContext, PageUri pageUri) {
    }

    @Override
    public PageWrapper getPage(Context currentContext, PageUri pageUri) {
        // No page is provided for any PageUri, so callers receive null.
        return null;
    }

    /**
     * The request is accepted without acting on it, and pCallBackListener is never called.
     */
    @Override
    public void goPageForResult(PageUri pPageUri, ICallBackListener pCallBackListener) {

    }
}
