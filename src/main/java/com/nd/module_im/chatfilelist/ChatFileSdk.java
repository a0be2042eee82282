/*
 * Gives the whole process one FileTransmitManager through the enum's single instance.
 */
package com.nd.module_im.chatfilelist;

/**
 * The chat files' transfers.
 */
public enum ChatFileSdk {
    instance;

    private final FileTransmitManager mTransmit = new FileTransmitManager();

    public FileTransmitManager getTransmit() {
        return mTransmit;
    }
}
