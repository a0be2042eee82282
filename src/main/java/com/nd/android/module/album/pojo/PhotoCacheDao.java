/*
 * Keeps album photos in one SQLite table, with a pos column for grid order, so a page can show
 * them before the service answers. Every read and write is a task on one shared single-thread
 * executor, so tasks run one at a time in the order they were submitted. getPhotoList blocks its
 * caller until its query has run, so it sees every write queued before it. db() creates the
 * database helper lazily and keeps it while the application context stays the same.
 */
package com.nd.android.module.album.pojo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.album.bean.Photo;
import com.nd.smartcan.appfactory.AppFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local cache of album photos (SQLite), in grid order, so an album shows at once when opened.
 * Writes run on one background thread; reads wait for the writes queued before them.
 */
public class PhotoCacheDao {

    /** The album id the page is opened with: it stands for the owner's default album, the one cached. */
    private static final String DEFAULT_ALBUM = "[default_album_dentry_id]";
    private static final String TABLE = "album_photo_cache";
    /**
     * A single thread orders each read after the writes queued before it and keeps two writes from
     * overlapping.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static Helper sHelper;
    private static Context sContext;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "album_cache.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (dentry_id TEXT, album_id TEXT, uid INTEGER, scope INTEGER,"
                    + " create_time INTEGER, pos INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = AppFactory.instance().getApplicationContext();
        // A new helper is built when there is none yet or when the application context differs
        // from the one it was built with.
        if (sHelper == null || sContext != context) {
            sHelper = new Helper(context);
            sContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    /** Up to limit cached photos of the user's album, in grid order. */
    public List<Photo> getPhotoList(final long uid, final String albumId, final int limit) {
        try {
            return EXECUTOR.submit(new Callable<List<Photo>>() {
                @Override
                public List<Photo> call() {
                    // With the default-album id, only the owner is filtered on, so photos of any
                    // of his albums match; otherwise both owner and album must match.
                    boolean anyAlbum = DEFAULT_ALBUM.equals(albumId);
                    // Rows come sorted by pos ascending, at most limit of them. For example, limit
                    // 30 with 50 cached rows gives the 30 lowest positions.
                    Cursor c = db().query(TABLE, null, anyAlbum ? "uid = ?" : "uid = ? AND album_id = ?",
                            anyAlbum ? new String[]{String.valueOf(uid)} : new String[]{String.valueOf(uid), albumId},
                            null, null, "pos", String.valueOf(limit));
                    List<Photo> list = new ArrayList<>();
                    while (c.moveToNext()) {
                        Photo photo = new Photo();
                        photo.setDentryId(c.getString(c.getColumnIndexOrThrow("dentry_id")));
                        photo.setAlbumId(c.getString(c.getColumnIndexOrThrow("album_id")));
                        photo.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
                        photo.setScope(c.getInt(c.getColumnIndexOrThrow("scope")));
                        photo.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
                        list.add(photo);
                    }
                    c.close();
                    return list;
                }
            }).get();
        } catch (Exception e) {
            // A failure of the query, or of waiting for the task, yields an empty list, just as an
            // empty cache would.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Replaces the cached photos of the album by the list. */
    public void replaceAllAsync(final List<Photo> list, final String albumId) {
        // The list is copied on the caller's thread, so later changes to the caller's list don't
        // reach the queued task; a null list throws here.
        final List<Photo> copy = new ArrayList<>(list);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = db();
                // The delete and all the inserts commit together, or none of them do if a step
                // throws.
                db.beginTransaction();
                try {
                    // Rows are removed by album alone, whatever their owner, and the list is then
                    // written at pos 0, 1, 2 and so on.
                    db.delete(TABLE, "album_id = ?", new String[]{albumId});
                    for (int i = 0; i < copy.size(); i++) {
                        insert(db, copy.get(i), albumId, i);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /** Puts the photos first, ahead of those cached. */
    public void insertAsync(final List<Photo> list) {
        final List<Photo> copy = new ArrayList<>(list);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = db();
                // Takes the smallest pos across the whole table, every album and owner included.
                Cursor c = db.rawQuery("SELECT MIN(pos) FROM " + TABLE, null);
                // An empty table gives NULL, which is read as 0.
                int first = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
                c.close();
                for (int i = 0; i < copy.size(); i++) {
                    // Each photo gets a position just below the current minimum, in list order.
                    // With a minimum of 0 and three photos they get -3, -2 and -1, so they sort
                    // ahead of the others and keep their order. Each row's album id comes from the
                    // photo itself.
                    insert(db, copy.get(i), copy.get(i).getAlbumId(), first - copy.size() + i);
                }
            }
        });
    }

    public void deleteAsync(final String dentryId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Removes every row with this dentry id, in any album.
                db().delete(TABLE, "dentry_id = ?", new String[]{dentryId});
            }
        });
    }

    /**
     * The album id is passed separately from the photo, so replaceAllAsync can file each photo
     * under the album it was given.
     */
    private static void insert(SQLiteDatabase db, Photo photo, String albumId, int pos) {
        ContentValues values = new ContentValues();
        values.put("dentry_id", photo.getDentryId());
        values.put("album_id", albumId);
        values.put("uid", photo.getUid());
        values.put("scope", photo.getScope());
        values.put("create_time", photo.getCreateTime());
        values.put("pos", pos);
        db.insert(TABLE, null, values);
    }
}
