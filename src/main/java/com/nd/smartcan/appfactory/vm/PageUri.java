package com.nd.smartcan.appfactory.vm;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page address "protocol://plugin/pageName?k=v&...". For "cmp://com.nd.social.photomeet/meet?a=1"
 * the protocol is "cmp", the plugin (component id) "com.nd.social.photomeet", the page name "meet"
 * and the parameters {a=1}; for http the plugin is the host and the page name the path.
 */
public class PageUri {
	private final String mPageUrl;
	private String mProtocol;
	private String mPlugin;
	private String mPageName;
	private Map<String, String> mParam;

	public PageUri(String pageUrl) {
		mPageUrl = pageUrl;
		int protocolEnd = pageUrl != null ? pageUrl.indexOf("://") : -1;
		if (protocolEnd <= 0) {
			return;
		}
		mProtocol = pageUrl.substring(0, protocolEnd);
		String rest = pageUrl.substring(protocolEnd + 3);
		int query = rest.indexOf('?');
		if (query >= 0) {
			mParam = parseQuery(rest.substring(query + 1));
			rest = rest.substring(0, query);
		}
		int slash = rest.indexOf('/');
		mPlugin = slash < 0 ? rest : rest.substring(0, slash);
		mPageName = slash < 0 ? "" : rest.substring(slash + 1);
	}

	/**
	 * @return true when the address has a protocol and a plugin
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(mProtocol) && !TextUtils.isEmpty(mPlugin);
	}

	public String getProtocol() {
		return mProtocol;
	}

	public String getPlugin() {
		return mPlugin;
	}

	public String getPageName() {
		return mPageName;
	}

	/**
	 * @return the whole address as given
	 */
	public String getPageUrl() {
		return mPageUrl;
	}

	/**
	 * @return the decoded query parameters, or null when the address has no query
	 */
	public Map<String, String> getParam() {
		return mParam;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> param = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int equals = pair.indexOf('=');
			param.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
		}
		return param;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}
}
