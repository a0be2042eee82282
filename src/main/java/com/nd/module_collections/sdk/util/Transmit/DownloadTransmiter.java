/*
 * Runs one download per thread. It asks the favourites service for the file's URL and
 * LocalFileUtil for the target path, streams the response into a sibling .part file, then renames
 * that file onto the target. Begin, progress and the end (success or failure) go to the
 * IDataProcessListener. Only a failure to resolve the path goes to the optional TransmitListener,
 * and in that case the data listener hears nothing. Set the TransmitListener before start(),
 * because run reads it from the new thread.
 */
package com.nd.module_collections.sdk.util.Transmit;

import android.content.Context;

import com.nd.module_collections.sdk.bean.Favorite;
import com.nd.module_collections.sdk.service.FavoriteService;
import com.nd.module_collections.sdk.util.LocalFileUtil;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.dao.RestDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a favourite's file from the favourites service to its local path, reporting to the
 * listener on this thread (total 0 when the size is not known). The file appears only once it is
 * complete. A failure before the download starts goes to the TransmitListener.
 */
public class DownloadTransmiter extends Thread {

    public interface TransmitListener {
        void onTransmitFailed(Favorite fav, Exception e);
    }

    private final Context mContext;
    private final Favorite mFavorite;
    private final IDataProcessListener mListener;
    private TransmitListener mTransmitListener;

    public DownloadTransmiter(Context context, Favorite favorite, IDataProcessListener listener) {
        // The application context is kept, so the running thread holds no activity.
        mContext = context.getApplicationContext();
        mFavorite = favorite;
        mListener = listener;
    }

    public void setTransmitListener(TransmitListener listener) {
        mTransmitListener = listener;
    }

    @Override
    public void run() {
        String url = new FavoriteService().getFileUrl(mFavorite.fav_id);
        File target;
        try {
            target = new LocalFileUtil(mContext).getPath(mFavorite);
        } catch (IOException e) {
            if (mTransmitListener != null) {
                mTransmitListener.onTransmitFailed(mFavorite, e);
            }
            return;
        }
        String path = target.getPath();
        // Writing to path + ".part" keeps a half-written file out of the target's place; the
        // rename below is what makes the finished file appear.
        File part = new File(path + ".part");
        mListener.onNotifyBeginExecute(url, path, true);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            // A 4xx or 5xx reply becomes an exception built from the error body, so it reaches
            // onNotifyPostFail like any other failure.
            if (status >= 400) {
                throw RestDao.error(status, RestDao.read(conn.getErrorStream()), "HTTP " + status + " GET " + url);
            }
            // getContentLengthLong gives -1 when the server sends no length, and max turns that
            // into the 0 the listener reads as an unknown size.
            long total = Math.max(conn.getContentLengthLong(), 0);
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; done grows by
                // each chunk's n.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    mListener.onNotifyProgress(url, path, true, done, total);
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + path);
            }
            mListener.onNotifyPostExecute(url, path, true, path);
        } catch (Exception e) {
            // Removes any partial .part file so a later attempt starts clean; the target file
            // itself is not touched here.
            part.delete();
            mListener.onNotifyPostFail(url, path, true, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
