package com.nd.android.album.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * An album of a user: its dentry id, its directory path in the content service, and extra info
 * (e.g. "default": 1 for the user's default album).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumCategory {

    @JsonProperty("dentry_id")
    private String dentryId;
    @JsonProperty("path")
    private String path;
    @JsonProperty("info")
    private Map<String, Object> info;

    public String getDentryId() {
        return dentryId;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
