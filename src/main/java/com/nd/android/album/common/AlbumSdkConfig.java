package com.nd.android.album.common;

/**
 * Where the album SDK sends its requests: one album service per environment, with the API version
 * as the first path segment. The hosts are placeholders.
 */
public class AlbumSdkConfig {

    public enum Environment {
        FORMAL("http://album.prod.example/"),
        PRE_FORMAL("http://album.staging.example/"),
        DEBUG("http://album.qa.example/"),
        DEV("http://album.sandbox.example/"),
        AWS("http://album.cloud.example/"),
        PARTY_HOME("http://album.partner.example/");

        private final String mHost;

        Environment(String host) {
            mHost = host;
        }
    }

    private static Environment sEnvironment = Environment.FORMAL;
    private static String sVersion = "v0.1";

    public static void setEnvironment(Environment environment, String version) {
        sEnvironment = environment;
        sVersion = version;
    }

    /** The service's base URL, ending in "/", e.g. http://album.prod.example/v0.1/. */
    public static String getBaseUrl() {
        return sEnvironment.mHost + sVersion + "/";
    }
}
