package com.nd.smartcan.core.restful;

/**
 * A REST resource could not be had (e.g. a new session for the content service).
 */
public class ResourceException extends Exception {

    public ResourceException(String message) {
        super(message);
    }
}
