package com.nd.module_cloudalbum.sdk.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A praise of a photo; its uri is the id of the user who gave it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Praise {

    @JsonProperty("uri")
    private String mUri;

    public String getUri() {
        return mUri;
    }
}
