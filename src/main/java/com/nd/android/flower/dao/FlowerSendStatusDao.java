package com.nd.android.flower.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.smartcan.appfactory.AppFactory;

/**
 * The flowers sent from this device (SQLite table flower_send_status): who sent to whom, and when.
 */
public class FlowerSendStatusDao {

    private static final String TABLE = "flower_send_status";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "flower.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER, to_uid INTEGER, send_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void saveData(long uid, long toUid, long sendTime) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("to_uid", toUid);
        values.put("send_time", sendTime);
        // a send is rare: the database is opened for it and closed again
        try (SQLiteDatabase db = new Helper(AppFactory.instance().getApplicationContext()).getWritableDatabase()) {
            db.insert(TABLE, null, values);
        }
    }
}
