package com.nd.smartcan.commons.util.language;

import com.nd.smartcan.commons.util.logger.Logger;

/**
 * Loads classes and builds instances by name; failures are logged and give null.
 */
public final class ReflectHelper {
	private static final String TAG = "ReflectHelper";

	private ReflectHelper() {
	}

	public static Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException | RuntimeException | LinkageError e) {
			Logger.e(TAG, "cannot load class " + className + ": " + e);
			return null;
		}
	}

	/**
	 * @return a new instance made by the public no-argument constructor
	 */
	public static Object getClassInstance(Class<?> cls) {
		try {
			return cls.getConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			Logger.e(TAG, "cannot create " + cls.getName() + ": " + e);
			return null;
		}
	}
}
