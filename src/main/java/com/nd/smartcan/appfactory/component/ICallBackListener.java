package com.nd.smartcan.appfactory.component;

/**
 * Result callback of AppFactory.goPageForResult. No component of this app answers with a result.
 */
public interface ICallBackListener {
}
