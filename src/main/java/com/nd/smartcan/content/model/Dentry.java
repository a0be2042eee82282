package com.nd.smartcan.content.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * A file entry of the content service: name, directory path, scope (0 private, 1 public) and, once
 * stored, its dentry id. The service answers an upload with the stored entry as JSON.
 */
public class Dentry {

    @JsonProperty("dentry_id")
    private UUID dentryId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("path")
    private String path;
    @JsonProperty("scope")
    private int scope;

    public UUID getDentryId() {
        return dentryId;
    }

    /**
     * Uploads the local file as this entry, on the calling thread, with the session the service
     * handed out for the path. The listener gets the begin, the progress and then either the
     * answer's JSON text or the failure (a DaoException whose code names the fault, for example a
     * session the service no longer knows).
     */
    public void upload(String localPath, ExtendUploadData extendUploadData, Context context, UUID session,
                       IDataProcessListener listener) throws DaoException {
        String remoteUrl = CsManager.CS_SERVER + "/upload";
        listener.onNotifyBeginExecute(remoteUrl, localPath, false);
        HttpURLConnection conn = null;
        try {
            File file = new File(localPath);
            String url = remoteUrl + "?session=" + session + "&path=" + enc(path) + "&name=" + enc(name)
                    + "&scope=" + scope + "&expireDays=" + (extendUploadData == null ? 0 : extendUploadData.getExpireDays());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                listener.onNotifyProgress(remoteUrl, localPath, false, sent, file.length());
            }
            in.close();
            out.close();
            int status = conn.getResponseCode();
            String text = RestDao.read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status >= 400) {
                listener.onNotifyPostFail(remoteUrl, localPath, false, RestDao.error(status, text, "HTTP " + status));
                return;
            }
            listener.onNotifyPostExecute(remoteUrl, localPath, false, text);
        } catch (IOException e) {
            listener.onNotifyPostFail(remoteUrl, localPath, false, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    public static class DentryBuilder {
        private final Dentry mDentry = new Dentry();

        public DentryBuilder setName(String name) {
            mDentry.name = name;
            return this;
        }

        public DentryBuilder setPath(String path) {
            mDentry.path = path;
            return this;
        }

        public DentryBuilder setScope(int scope) {
            mDentry.scope = scope;
            return this;
        }

        public Dentry build() {
            return mDentry;
        }
    }
}
