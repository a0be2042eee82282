/*
 * Runs the upload of one entity in at most two tries and turns how it ends into listener calls.
 * upload makes one try and returns a one-slot array holding the answer text or the failure.
 * doUpload reads that slot, then either parses a success or retries once after a session refresh.
 */
package com.nd.contentService;

import android.app.Activity;

import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.exception.DaoException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Uploads a file to the content service on the calling thread and reports the end to the listener:
 * always exactly one onSuccess or onFail, also when the upload cannot start. When the service
 * refuses the session, the listener is asked once for a new one (onRefreshSession) and, if it put
 * one into the entity, the upload is tried again with it.
 */
public class ContentService_Upload {

    public void doUpload(Activity activity, ContentServiceUploadEntity entity, ContentServiceTransmitListener listener) {
        // Only attempt 0 can lead to a retry, so the loop runs at most twice.
        for (int attempt = 0; ; attempt++) {
            String session = entity.session;
            Object[] end = upload(activity, entity, listener);
            if (end[0] instanceof String) {
                try {
                    JSONObject json = new JSONObject((String) end[0]);
                    // The answer must contain dentry_id, while path and name fall back to the
                    // entity's. A null result arrives as the text "null", which is not JSON, so it
                    // ends in onFail with code 0.
                    listener.onSuccess(json.optString("path", entity.path), json.getString("dentry_id"),
                            json.optString("name", entity.fileName));
                } catch (JSONException e) {
                    listener.onFail(entity.fileName, "bad answer: " + end[0], 0);
                }
                return;
            }
            Exception e = (Exception) end[0];
            DaoException dao = e instanceof DaoException ? (DaoException) e : null;
            // A retry needs a DaoException whose extra error code ends with SESSION_EXPIRED. Any
            // other failure, and any failure of the second try, goes straight to onFail.
            if (attempt == 0 && dao != null && dao.getExtraErrorInfo() != null
                    && String.valueOf(dao.getExtraErrorInfo().getCode()).endsWith("SESSION_EXPIRED")) {
                try {
                    listener.onRefreshSession(entity);
                } catch (Exception refreshFailed) {
                    // keeps the old session: the upload fails below
                }
                // If the refresh left the session null or unchanged, there is no retry and the
                // upload ends in onFail.
                if (entity.session != null && !entity.session.equals(session)) {
                    continue;
                }
            }
            // The entity's file name is passed as the fid. The code is the DaoException's status,
            // or 0 for any other failure.
            listener.onFail(entity.fileName, e.getMessage(), dao != null ? dao.getStatus() : 0);
            return;
        }
    }

    /** One try: {answer text} when stored, else {the failure}. */
    private Object[] upload(Activity activity, final ContentServiceUploadEntity entity,
                            final ContentServiceTransmitListener listener) {
        // The callbacks write into this slot. Only what they have written by the time
        // dentry.upload returns is read.
        final Object[] end = {null};
        try {
            // A cancelled upload is a plain Exception, so it fails with code 0 and never leads to
            // a session refresh.
            if (listener.isCancelled(entity.fileName)) {
                return new Object[]{new Exception("cancelled")};
            }
            Dentry dentry = new Dentry.DentryBuilder().setName(entity.fileName).setPath(entity.path)
                    .setScope(entity.uploadType).build();
            // A null or malformed session makes UUID.fromString throw, and the catch below turns
            // that into the failure.
            dentry.upload(entity.file.getAbsolutePath(), null, activity, UUID.fromString(entity.session),
                    new IDataProcessListener() {
                        @Override
                        public void onNotifyBeginExecute(String remoteUrl, String localFilePath, boolean isDownFile) {
                        }

                        @Override
                        public void onNotifyProgress(String remoteUrl, String localFilePath, boolean isDownFile,
                                                     long progress, long total) {
                            listener.onProgressed(entity.fileName, total, progress);
                        }

                        @Override
                        public void onNotifyPostExecute(String remoteUrl, String localFilePath, boolean isDownFile,
                                                        Object result) {
                            end[0] = String.valueOf(result);
                        }

                        @Override
                        public void onNotifyPostFail(String remoteUrl, String localFilePath, boolean isDownFile,
                                                     Exception e) {
                            end[0] = e;
                        }
                    });
        } catch (Exception e) {
            end[0] = e;
        }
        // If no callback wrote an end, this failure still gives the listener its one onFail.
        if (end[0] == null) {
            end[0] = new Exception("the upload ended without an answer");
        }
        return end;
    }
}
