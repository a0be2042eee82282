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
    private static Helper sHelper;
    private static Context sContext;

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

    private static synchronized SQLiteDatabase db() {
        Context context = AppFactory.instance().getApplicationContext();
        if (sHelper == null || sContext != context) {
            sHelper = new Helper(context);
            sContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    public void saveData(long uid, long toUid, long sendTime) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("to_uid", toUid);
        values.put("send_time", sendTime);
        db().insert(TABLE, null, values);
    }
}
