package com.nd.android.weiboui.bean;

import com.nd.android.cmtirt.bean.counter.CmtIrtObjectCounter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A microblog as the weibo screens hand it on: its id, its number on the weibo service (mid, 0 or
 * less while it is not posted), its pictures and its praise counter.
 */
public class MicroblogInfoExt implements Serializable {

    private String id;
    private long mid;
    private ArrayList<MicroblogImage> microblogImages;
    private CmtIrtObjectCounter objectCount = new CmtIrtObjectCounter();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public ArrayList<MicroblogImage> getMicroblogImages() {
        return microblogImages;
    }

    public void setMicroblogImages(ArrayList<MicroblogImage> microblogImages) {
        this.microblogImages = microblogImages;
    }

    public CmtIrtObjectCounter getObjectCount() {
        return objectCount;
    }
}
