/*
 * Builds a service base URL by putting a domain name into a host pattern chosen by the environment
 * type, then appending an optional version path. The three-argument overload delegates with isNew
 * false.
 */
package com.nd.weibo;

import android.text.TextUtils;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

/**
 * URL工厂
 */

public class UrlFactory {

	/**
	 * 微博前缀地址
	 */
	private static final String BASE_DEV_URL = "http://%s.sandbox.example/";

	private static final String BASE_DEBUG_URL = "http://%s.qa.example/";

	private static final String BASE_AWS_URL = "http://%s.cloud.example/";

	private static final String BASE_PRE_PRODUCT_URL = "http://%s.staging.example/";

	private static final String BASE_PRODUCT_URL = "http://%s.prod.example/";
	
	private static final String BASE_NEW_PRODUCT_URL = "http://%s.prod2.example/";

	private static final String BASE_DYEJIA_URL = "http://%s.partner.example/";

	public static final String MICROBLOG_DOMAIN = "microblog";

	public static final String MICROBLOG_VERSION = "v0.1/";
	
	public static final String CMTIRT_DOMAIN = "interaction";
	
	public static final String CMTIRT_VERSION = "v0.1/";

	public static String getUrl(String domain, ProtocolConstant.ENV_TYPE envType,String version){
		return getUrl(domain, envType, version, false);
	}
	
	public static String getUrl(String domain, ProtocolConstant.ENV_TYPE envType, String version, boolean isNew) {
		String url;
		switch (envType) {
		case DEV:
			url = String.format(BASE_DEV_URL, domain);
			break;
		case TEST:
			url = String.format(BASE_DEBUG_URL, domain);
			break;
		case AWS:
			url = String.format(BASE_AWS_URL, domain);
			break;
		case PARTY_HOME:
			url = String.format(BASE_DYEJIA_URL, domain);
			break;
		case PRE_FORMAL:
			url = String.format(BASE_PRE_PRODUCT_URL, domain);
			break;
		default:
			url = isNew ? String.format(BASE_NEW_PRODUCT_URL, domain) 
					: String.format(BASE_PRODUCT_URL, domain);
			break;
		}

		// A null or empty version leaves the URL ending at the host's slash. The version constants
		// here end in a slash, so paths can follow them.
		if (!TextUtils.isEmpty(version)) {
			url += version;
		}
		return url;
	}

}
