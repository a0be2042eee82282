package com.nd.android.album.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The ERP "upload a photo" task after an upload was reported: status 2 when this upload completed
 * the task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErpTaskStatus {

    @JsonProperty("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
