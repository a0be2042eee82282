package com.nd.smartcan.appfactory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.businessInterface.IGetAsertsStrategy;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.RouteBean;
import com.nd.smartcan.commons.util.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for ids, asset paths, page routes and data folders.
 */
public final class ProtocolUtils {
	private static final String TAG = "ProtocolUtils";

	private ProtocolUtils() {
	}

	public static String getAssetAppFactoryRoot() {
		return "app_factory/";
	}

	/**
	 * @return the component id, namespace + "." + name
	 */
	public static String getComId(String namespace, String name) {
		return namespace + "." + name;
	}

	/**
	 * Applies the routes to url: when the part before "?" is a route key, it is replaced by the
	 * route's page url and the query is kept.
	 *
	 * @return the page uri, or null for a null url
	 */
	public static PageUri goPageRoute(String url, Map<String, RouteBean> routes) {
		if (url == null) {
			return null;
		}
		if (routes != null && !routes.isEmpty()) {
			int query = url.indexOf('?');
			RouteBean route = routes.get(query < 0 ? url : url.substring(0, query));
			if (route != null) {
				String target = route.getPageUrl();
				if (query >= 0) {
					target += (target.indexOf('?') < 0 ? "?" : "&") + url.substring(query + 1);
				}
				Logger.i(TAG, "route " + url + " -> " + target);
				url = target;
			}
		}
		return new PageUri(url);
	}

	/**
	 * Reads routes from an asset JSON object {"<page url>": "<page url it goes to>", ...}.
	 *
	 * @return the routes; empty when the file is missing or malformed
	 */
	public static Map<String, RouteBean> parseRouteToRouteBean(Context context, String path) {
		Map<String, RouteBean> routes = new HashMap<String, RouteBean>();
		String source = JsonFileUtils.getJsonFromFile(context, path);
		if (TextUtils.isEmpty(source)) {
			return routes;
		}
		try {
			JSONObject json = new JSONObject(source);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				routes.put(key, new RouteBean(json.getString(key)));
			}
		} catch (JSONException e) {
			Logger.e(TAG, path + " is not a JSON object of page urls: " + e.getMessage());
		}
		return routes;
	}

	/**
	 * @return the path of the private folder of who under the app's files folder, created if
	 *         needed
	 */
	public static String getDataDir(Context context, String who) {
		File dir = new File(context.getFilesDir(), who);
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.w(TAG, "cannot create " + dir);
		}
		return dir.getPath();
	}

	/**
	 * Logging goes to android.util.Log, whose level the host sets, so nothing changes here.
	 */
	public static void setLogConfig(boolean isProduct) {
		Logger.i(TAG, "log config, product=" + isProduct);
	}

	/**
	 * @return the language env the assets are read for, "" when none was set
	 */
	public static String getLocalConfig() {
		IGetAsertsStrategy strategy = AppFactory.instance().getIGetAsertsStrategy();
		String env = strategy != null ? strategy.getLocalConfig() : null;
		return env != null ? env : "";
	}

	/**
	 * @return the asset folder of a language env, app_factory/<env>, or app_factory/app without env
	 */
	public static String getConfigPrePath(Context context, String env) {
		return getAssetAppFactoryRoot() + (TextUtils.isEmpty(env) ? "app" : env);
	}

	/**
	 * @return true when the app supports the language env (it is in the i18n of config.json)
	 */
	public static boolean isConfigValid(Context context, String env) {
		return ConfigUtils.isLanguageSupported(env);
	}
}
