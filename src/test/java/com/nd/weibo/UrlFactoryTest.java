/*
 * Checks that UrlFactory.getUrl builds a base URL from a domain key and an environment: with a
 * version it ends in the version path, and with a null version it ends at the host.
 */
package com.nd.weibo;

import static org.junit.Assert.assertEquals;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

import org.junit.Test;

public class UrlFactoryTest {

	@Test
	public void baseUrlFollowsTheEnvironment() {
		assertEquals("http://microblog.sandbox.example/v0.1/",
				UrlFactory.getUrl(UrlFactory.MICROBLOG_DOMAIN, ProtocolConstant.ENV_TYPE.DEV, UrlFactory.MICROBLOG_VERSION));
		assertEquals("http://interaction.prod2.example/",
				UrlFactory.getUrl(UrlFactory.CMTIRT_DOMAIN, ProtocolConstant.ENV_TYPE.FORMAL, null, true));
	}
}
