package com.nd.smartcan.core.restful;

/**
 * Options of the REST client.
 */
public final class ClientResourceOption {

	private ClientResourceOption() {
	}

	/**
	 * The REST client of this app resolves hosts directly (no DNS converter), so the switch is only
	 * logged.
	 */
	public static void enableNetworkConverter(boolean enable) {
		LogHandler.i("ClientResourceOption", "network converter " + enable);
	}
}
