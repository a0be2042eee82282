package com.nd.smartcan.appfactory.vm;

import java.util.HashMap;
import java.util.Map;

/**
 * A page described without opening it: the activity class name and its string parameters.
 */
public class PageWrapper {
	private final String mClassName;
	private final Map<String, String> mParam = new HashMap<String, String>();

	public PageWrapper(String className) {
		mClassName = className;
	}

	public void setParam(String key, String value) {
		mParam.put(key, value);
	}
}
