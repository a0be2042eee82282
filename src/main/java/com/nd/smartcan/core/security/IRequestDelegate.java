package com.nd.smartcan.core.security;

/**
 * The parts of an HTTP request that the sign-in client signs (MAC authorization).
 */
public interface IRequestDelegate {

    /** The method as HttpWrapper.HTTP_Method.getValue(). */
    int getMethod();

    String getHost();

    String getURI();

    void setRequestHead(String name, String value);
}
