/*
 * Holds one album photo as data only. Jackson fills it from the album service's JSON and ignores
 * unknown keys, or PhotoCacheDao fills it from its cache rows through the setters.
 */
package com.nd.android.album.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A photo of an album: its content-service dentry id, album, owner, scope (0 not yet verified,
 * 1 public) and creation time (ms), which is the paging cursor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo {

    @JsonProperty("dentry_id")
    private String dentryId;
    @JsonProperty("album_id")
    private String albumId;
    /**
     * The owner's uid. For scope 0 photos, the grid compares it with the signed-in user to decide
     * whether to add his session to the thumbnail URL.
     */
    @JsonProperty("uid")
    private long uid;
    @JsonProperty("scope")
    private int scope;
    @JsonProperty("create_time")
    private long createTime;

    /**
     * PhotoCacheDao uses this no-argument constructor before setting each field.
     */
    public Photo() {
    }

    public String getDentryId() {
        return dentryId;
    }

    public void setDentryId(String dentryId) {
        this.dentryId = dentryId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
