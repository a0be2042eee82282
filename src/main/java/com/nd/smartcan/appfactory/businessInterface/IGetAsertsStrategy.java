package com.nd.smartcan.appfactory.businessInterface;

/**
 * Says which language env the assets are read for.
 */
public interface IGetAsertsStrategy {
	String getLocalConfig();
}
