package com.nd.smartcan.appfactory.defaultfactorybusiness;

/**
 * Store of performance timings, handed out by AppFactory.getPerformSave(). No caller reads it.
 */
public interface IPerformSave {
}
