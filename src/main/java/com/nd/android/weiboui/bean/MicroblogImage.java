package com.nd.android.weiboui.bean;

import java.io.Serializable;

/**
 * A picture of a microblog: the URL of the original and of its thumbnail (for pictures not yet
 * posted, the local file path).
 */
public class MicroblogImage implements Serializable {

    private String imageOriginal;
    private String imageThumb;

    public String getImageOriginal() {
        return imageOriginal;
    }

    public void setImageOriginal(String imageOriginal) {
        this.imageOriginal = imageOriginal;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }
}
