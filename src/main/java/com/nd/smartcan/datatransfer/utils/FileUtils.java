package com.nd.smartcan.datatransfer.utils;

import android.os.Environment;

import java.io.File;

/**
 * File helpers of the data transfer layer.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * @return the external storage root, or null when it is not mounted
	 */
	public static File getSDPath() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : null;
	}
}
