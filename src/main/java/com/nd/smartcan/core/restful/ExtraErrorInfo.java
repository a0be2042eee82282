package com.nd.smartcan.core.restful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error body of a REST service answer (HTTP status 400 or more), for example
 * {"code":"MEETYOU/PHOTO_IS_REPORTED","message":"..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraErrorInfo {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    public ExtraErrorInfo() {
    }

    public ExtraErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
