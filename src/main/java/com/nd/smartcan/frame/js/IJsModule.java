package com.nd.smartcan.frame.js;

/**
 * A module exposed to page JavaScript under its entry name.
 */
public interface IJsModule {
	String getEntryName();
}
