package com.nd.smartcan.appfactory.Config;

/**
 * Product configuration handed out by AppFactory.getConfigManager(). No caller reads it.
 */
public interface IConfigManager {
}
