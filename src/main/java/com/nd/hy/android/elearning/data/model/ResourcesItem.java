package com.nd.hy.android.elearning.data.model;

/**
 * How many resources of a type (1 video, 2 document, 3 exercise) a course has.
 */
public class ResourcesItem {
    private int type;
    private int count;

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
