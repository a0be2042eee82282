/*
 * Plain holder for the three strings of a signing result, with fields named exactly as the keys
 * access_token, nonce and mac; it checks nothing, so any field may be null until set.
 */
package com.nd.photomeet.sdk.entity;

/**
 * UC签名结果：{"access_token","nonce","mac"}
 */
public class Authorization {

    private String access_token;
    private String nonce;
    private String mac;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String pAccessToken) {
        access_token = pAccessToken;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String pNonce) {
        nonce = pNonce;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String pMac) {
        mac = pMac;
    }
}
