package com.nd.smartcan.appfactory.dataProvider.outInterface;

/**
 * Application-wide data centre handed out by AppFactory.getDataCenter(). No caller reads it.
 */
public interface IDataCenter {
}
