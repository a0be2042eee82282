package com.nd.android.sdp.common.photoviewpager.pojo;

import java.io.Serializable;

/**
 * A picture of the pager: shown at url, previewed at thumb, the original at orig, of size bytes.
 */
public class PicInfo implements Serializable {
    public final String url;
    public final String thumb;
    public final String orig;
    public final long size;

    public PicInfo(String url, String thumb, String orig, long size) {
        this.url = url;
        this.thumb = thumb;
        this.orig = orig;
        this.size = size;
    }
}
