/*
 * Enum singleton holding the base server address, chosen from an environment type and suffixed
 * with the API version.
 */
package com.nd.photomeet.sdk;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;
import com.nd.smartcan.commons.util.logger.Logger;

public enum PhotoMeet {
    instance;

    public static final String TAG = "PhotoMeet";
    /** 研发服务器 */
    public static final String SERVER_DEV = "http://dev.api.example";

    public static final String SERVER_TEST = "http://test.api.example";

    /** 联调服务器 */
    public static final String SERVER_PRE_FORMAL = "http://beta.api.example";

    /** 正式服务器 */
    public static final String SERVER_FORMAL = "http://prod.api.example";

    /** 压力测试服务器 */
    public final static String SERVER_PRESSURE_TEST = "";

    public static final String API_VERSION = "/v0.1";
    
    /**
     * No base address is set until setEnvironment runs.
     */
    private String mServer = "";

    public void setEnvironment(ProtocolConstant.ENV_TYPE pEnvironment) {
        // Each branch overwrites mServer before the suffix is added, so repeated calls never stack
        // versions; FORMAL gives SERVER_FORMAL followed by /v0.1.
        switch (pEnvironment) {
        case TEST:
        	mServer = SERVER_TEST;
        	break;
        case PRESSUER_TEST:
        	mServer = SERVER_PRESSURE_TEST;
        	break;
        case PRE_FORMAL:
        	mServer = SERVER_PRE_FORMAL;
        	break;
        case FORMAL:
        	mServer = SERVER_FORMAL;
        	break;
        // Any other environment type falls back to SERVER_DEV.
        default:
        	mServer = SERVER_DEV;
        	break;
        }
        
        mServer += API_VERSION;
        Logger.i(TAG, "setEnvironment() mServer = [" + mServer + "]");
    }
    
    /**
     * Returns the versioned address from the most recent setEnvironment call.
     */
    public String getServer() {
        return mServer;
    }

}
