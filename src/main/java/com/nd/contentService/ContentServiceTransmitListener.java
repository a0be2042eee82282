package com.nd.contentService;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * Result of a content-service upload: every upload ends in exactly one onSuccess or onFail.
 */
public interface ContentServiceTransmitListener {

    /** Stored: the directory path, the new entry's dentry id and its name. */
    void onSuccess(String path, String fid, String fileName);

    void onProgressed(String fid, long total, long progress);

    /** The session was refused; the listener may put a new one into the entity. */
    void onRefreshSession(ContentServiceUploadEntity entity) throws ResourceException;

    void onFail(String fid, String errorMessage, int errorCode);

    boolean isCancelled(String fid);
}
