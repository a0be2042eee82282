package com.nd.module_im.chatfilelist.bean;

/**
 * The download of a chat file from the content service to a local path, and how far it is.
 * State: 0 transmitting, 1 paused, 2 done, 3 failed.
 */
public class TransmitDentry {
    public static final int STATE_TRANSMITTING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private final String mDentryId;
    private final String mLocalPath;
    private final long mSize;
    private final int mContactType;
    private volatile int mState;
    private volatile long mTransmitSize;

    public TransmitDentry(String dentryId, String localPath, long size, int contactType) {
        mDentryId = dentryId;
        mLocalPath = localPath;
        mSize = size;
        mContactType = contactType;
    }

    public String getDentryId() {
        return mDentryId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    /** The file's size, as the message gives it (0 when unknown). */
    public long getSize() {
        return mSize;
    }

    /** 1 a person's chat, 2 a group's. */
    public int getContactType() {
        return mContactType;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public long getTransmitSize() {
        return mTransmitSize;
    }

    public void setTransmitSize(long transmitSize) {
        mTransmitSize = transmitSize;
    }
}
