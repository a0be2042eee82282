package com.nd.smartcan.appfactory.keying;

/**
 * Server environments (from "env" in config.json) and protocol keys.
 */
public final class ProtocolConstant {

	public enum ENV_TYPE {
		DEV, TEST, PRESSUER_TEST, INTEGRATION, PRE_FORMAL, FORMAL, AWS, PARTY_HOME
	}

	/**
	 * toString gives the protocol key.
	 */
	public enum TYPE_PROTOCOL {
		cmp, http
	}

	private ProtocolConstant() {
	}
}
