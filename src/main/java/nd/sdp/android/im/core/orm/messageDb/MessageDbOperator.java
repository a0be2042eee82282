/*
 * Keeps the current user's messages in one SQLite table and reads them back. getDb builds the open
 * helper lazily and rebuilds it whenever the global context or uid differs from the last one, so
 * each call reaches the signed-in user's file. saveOrUpdate turns a message into a row by
 * reflection over its @Column fields, and the queries rebuild messages with
 * SDPMessageImpl.parseFromCursor. The helper, context and uid are static and shared by all
 * callers.
 */
package nd.sdp.android.im.core.orm.messageDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.core.IMSDKGlobalVariable;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.COLUMN_CONVERSATION_ID;
import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.COLUMN_IS_READ;
import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.COLUMN_LOCAL_MSG_ID;
import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.COLUMN_MSG_ID;
import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.COLUMN_TIME;
import static nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl.TABLE_NAME;

/**
 * The signed-in user's messages in SQLite (database im_&lt;uid&gt;.db): the table and its indexes are made
 * from SDPMessageImpl's @Table SQL, a row from its @Column fields.
 */
public final class MessageDbOperator {

    /**
     * Built for sUid under sContext, and replaced when either changes.
     */
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;
    private static long sUid;

    private MessageDbOperator() {
    }

    /**
     * Synchronized, so two threads cannot both see a stale helper and each build one. The context
     * is compared by identity, the uid by value.
     */
    private static synchronized SQLiteDatabase getDb() {
        Context context = IMSDKGlobalVariable.getContext();
        long uid = IMSDKGlobalVariable.getCurrentUid();
        // Example: with sUid 42, a call made after uid 7 signs in finds 42 != 7 and opens a new
        // helper on im_7.db.
        if (sHelper == null || sContext != context || sUid != uid) {
            sContext = context;
            sUid = uid;
            sHelper = new SQLiteOpenHelper(context, "im_" + uid + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    Table table = SDPMessageImpl.class.getAnnotation(Table.class);
                    db.execSQL(table.createTable());
                    // Each %s becomes the table name. The text is then split on ';' because
                    // execSQL runs one statement per call, and blank pieces, such as the one after
                    // a trailing ';', are skipped.
                    for (String sql : table.execAfterTableCreated().replace("%s", table.name()).split(";")) {
                        if (!TextUtils.isEmpty(sql.trim())) {
                            db.execSQL(sql);
                        }
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first getWritableDatabase call on a new file runs onCreate, so the table exists
        // before any query.
        return sHelper.getWritableDatabase();
    }

    /**
     * Stores the message under its local id, replacing the row of that id; false when it cannot be
     * stored, e.g. a second message with the same msgId in the conversation.
     */
    public static boolean saveOrUpdate(SDPMessageImpl message) {
        ContentValues values = new ContentValues();
        try {
            // Walks up to Object so that @Column fields of SDPMessageImpl and of any subclass all
            // reach the row.
            for (Class<?> c = message.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        field.setAccessible(true);
                        Object value = field.get(message);
                        // Any Number is stored as a long and everything else is cast to String, so
                        // each @Column field must be a number, a String or null.
                        if (value instanceof Number) {
                            values.put(column.column(), ((Number) value).longValue());
                        } else {
                            values.put(column.column(), (String) value);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = getDb();
        String[] key = {message.getLocalMsgID()};
        // Updates by local id first; a new row is inserted only when no row has that id, so saving
        // the same message twice keeps one row.
        if (db.update(TABLE_NAME, values, COLUMN_LOCAL_MSG_ID + "=?", key) > 0) {
            return true;
        }
        // insert returns -1 when a constraint rejects the row.
        boolean stored = db.insert(TABLE_NAME, null, values) != -1;
        if (!stored) {
            Logger.w("MessageDbOperator", "not stored: " + message.getDebugString());
        }
        return stored;
    }

    /**
     * Up to count messages of the conversation before the given one (null: the latest), oldest first.
     */
    public static List<SDPMessageImpl> getEarlierMessages(String conversationId, SDPMessageImpl before, int count) {
        String where = COLUMN_CONVERSATION_ID + "=?";
        String[] args = {conversationId};
        // Selects rows strictly before the boundary in (time, msgId) order. Example: if before has
        // time 100 and msgId 5, a row at time 99 qualifies and time 100 with msgId 4 qualifies,
        // but time 100 with msgId 5 does not.
        if (before != null) {
            where += " AND (" + COLUMN_TIME + "<? OR (" + COLUMN_TIME + "=? AND " + COLUMN_MSG_ID + "<?))";
            String time = String.valueOf(before.getTime());
            args = new String[]{conversationId, time, time, String.valueOf(before.getMsgId())};
        }
        // Sorting newest first lets LIMIT keep the count rows nearest the boundary; the reverse
        // then puts them oldest first.
        List<SDPMessageImpl> list = query(where, args, COLUMN_TIME + " DESC, " + COLUMN_MSG_ID + " DESC", String.valueOf(count));
        Collections.reverse(list);
        return list;
    }

    public static SDPMessageImpl getLatestMessage(String conversationId) {
        List<SDPMessageImpl> list = getEarlierMessages(conversationId, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<SDPMessageImpl> query(String where, String[] args, String orderBy, String limit) {
        List<SDPMessageImpl> list = new ArrayList<SDPMessageImpl>();
        Cursor cursor = getDb().query(TABLE_NAME, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                SDPMessageImpl message = SDPMessageImpl.parseFromCursor(cursor);
                // Rows for which parseFromCursor gives null are skipped, so the list may hold
                // fewer than count.
                if (message != null) {
                    list.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static boolean delete(SDPMessageImpl message) {
        return getDb().delete(TABLE_NAME, COLUMN_LOCAL_MSG_ID + "=?", new String[]{message.getLocalMsgID()}) > 0;
    }

    /** Deletes every message of the conversation. */
    public static void deleteConversation(String conversationId) {
        getDb().delete(TABLE_NAME, COLUMN_CONVERSATION_ID + "=?", new String[]{conversationId});
    }

    /** Marks the conversation's unread messages read; returns how many there were. */
    public static int setAllMessagesRead(String conversationId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        // The IS_READ=0 condition limits the count to rows that actually change, so a second call
        // returns 0.
        return getDb().update(TABLE_NAME, values, COLUMN_CONVERSATION_ID + "=? AND " + COLUMN_IS_READ + "=0",
                new String[]{conversationId});
    }

    /** The ids of the conversations that have messages, the one with the latest message first. */
    public static List<String> getConversationIds() {
        List<String> ids = new ArrayList<String>();
        // GROUP BY yields each conversation once, and MAX(time) ranks it by its newest row.
        Cursor cursor = getDb().rawQuery("SELECT " + COLUMN_CONVERSATION_ID + " FROM " + TABLE_NAME + " GROUP BY "
                + COLUMN_CONVERSATION_ID + " ORDER BY MAX(" + COLUMN_TIME + ") DESC", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
