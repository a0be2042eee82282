package com.nd.module_im.chatfilelist;

import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.TransmitDentry;
import com.nd.smartcan.content.CsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Downloads of chat files from the content service, one at a time per file: started, paused,
 * resumed (from the start) and failed, with their progress told to whoever observes them.
 * A download whose md5 is known fails when the bytes do not match it.
 */
public class FileTransmitManager {

    private static final int BUFFER = 8 * 1024;

    private final Map<String, TransmitDentry> mDownloads = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final PublishSubject<TransmitDentry> mChanges = PublishSubject.create();

    /** Each change of a transfer's state or progress (on the transfer's thread). */
    public Observable<TransmitDentry> getTransmitObservable() {
        return mChanges;
    }

    /** The download of the file with this dentry id, or null when none was started. */
    public TransmitDentry getTransmitDentry(String dentryId) {
        return mDownloads.get(dentryId);
    }

    /**
     * The upload of a message's file, or null. A message's file is uploaded by its conversation
     * when it is sent, so no upload is kept here, and a failed file message is sent again whole.
     */
    public TransmitDentry getUploadDentryByMsgId(String msgId) {
        return null;
    }

    /** Never reached: getUploadDentryByMsgId hands out no upload. */
    public void reUpload(TransmitDentry dentry, String conversationId) {
        throw new UnsupportedOperationException("no upload is kept here");
    }

    public void download(FileDentry file, String localPath, String md5, int contactType, long contactId) {
        TransmitDentry dentry = new TransmitDentry(file.getDentryId().toString(), localPath, file.getSize(), contactType);
        mDownloads.put(dentry.getDentryId(), dentry);
        start(dentry, md5);
    }

    /** Downloads again a file whose download failed or whose local copy is gone. */
    public void download(TransmitDentry dentry, int contactType, long contactId, String md5) {
        start(dentry, md5);
    }

    /** The download stops after the bytes under way; resumeTransmit starts it again. */
    public void pauseTransmit(TransmitDentry dentry) {
        if (dentry.getState() == TransmitDentry.STATE_TRANSMITTING) {
            dentry.setState(TransmitDentry.STATE_PAUSED);
            mChanges.onNext(dentry);
        }
    }

    public void resumeTransmit(TransmitDentry dentry, int contactType, long contactId) {
        start(dentry, null);
    }

    private void start(final TransmitDentry dentry, final String md5) {
        dentry.setState(TransmitDentry.STATE_TRANSMITTING);
        dentry.setTransmitSize(0);
        mChanges.onNext(dentry);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dentry.setState(transfer(dentry, md5));
                mChanges.onNext(dentry);
            }
        });
    }

    private int transfer(TransmitDentry dentry, String md5) {
        HttpURLConnection conn = null;
        File target = new File(dentry.getLocalPath());
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            conn = (HttpURLConnection) new URL(CsManager.getDownCsUrlByRangeDen(dentry.getDentryId())).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return TransmitDentry.STATE_FAILED;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[BUFFER];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (dentry.getState() != TransmitDentry.STATE_TRANSMITTING) {
                        return dentry.getState();
                    }
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    dentry.setTransmitSize(dentry.getTransmitSize() + n);
                    mChanges.onNext(dentry);
                }
            }
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(hex(digest.digest()))) {
                target.delete();
                return TransmitDentry.STATE_FAILED;
            }
            return TransmitDentry.STATE_DONE;
        } catch (IOException | NoSuchAlgorithmException e) {
            return TransmitDentry.STATE_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
