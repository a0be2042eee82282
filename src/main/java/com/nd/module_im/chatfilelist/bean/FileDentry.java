package com.nd.module_im.chatfilelist.bean;

import java.util.UUID;

/**
 * A file the content service keeps: its dentry id and size.
 */
public class FileDentry {
    private UUID mDentryId;
    private long mSize;

    public UUID getDentryId() {
        return mDentryId;
    }

    public void setDentryId(UUID dentryId) {
        mDentryId = dentryId;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
