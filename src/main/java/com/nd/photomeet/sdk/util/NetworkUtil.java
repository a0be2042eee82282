/*
 * Builds the value of a MAC authorization header for one request. The host, path and HTTP method
 * are wrapped in a request delegate and passed to the account client, which returns JSON. That
 * JSON is parsed into an Authorization entity through StringUtil, and its token, nonce and mac
 * fields are joined into one string.
 */
package com.nd.photomeet.sdk.util;

import com.nd.photomeet.sdk.entity.Authorization;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.datalayer.network.HttpWrapper;

/**
 * 网络通讯的工具类
 * <p>生成认证信息</p>
*/
public class NetworkUtil {
    
    /**
     * 根据必要参数拼接认证信息
     *
     * @param host ：请求的服务器地址
     * @param uri ：请求的url路径
     * @param httpMethod ：http的请求方式
     * @return 返回请求服务的认证信息
     */
    public static String getAuthorization(final String host, final String uri, final HttpWrapper.HTTP_Method httpMethod) {
        // The anonymous delegate only reports the request's method, host and URI to the account
        // client; setRequestHead ignores whatever header it is handed.
        String authorization = UCManager.getInstance().getMACContent(new IRequestDelegate() {
            @Override
            public int getMethod() {
                return httpMethod.getValue();
            }
            
            @Override
            public String getHost() {
                return host;
            }
            
            @Override
            public String getURI() {
                return uri;
            }
            
            @Override
            public void setRequestHead(final String name, final String value) {
            }
        }, false);
        Authorization auth = StringUtil.json2Obj(authorization, Authorization.class);
        // For example, token "t", nonce "n" and mac "m" give "MAC id=t,nonce=n,mac=m".
        return "MAC id=" + auth.getAccess_token() + ",nonce=" + auth.getNonce() + ",mac=" + auth.getMac();
    }
}
