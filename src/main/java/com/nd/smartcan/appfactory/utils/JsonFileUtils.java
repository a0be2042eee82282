package com.nd.smartcan.appfactory.utils;

import android.content.Context;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from the assets.
 */
public final class JsonFileUtils {

	private JsonFileUtils() {
	}

	/**
	 * @return the UTF-8 text of the asset at path, or "" (logged) when it cannot be read
	 */
	public static String getJsonFromFile(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.w("JsonFileUtils", "cannot read asset " + path + ": " + e.getMessage());
			return "";
		}
	}
}
