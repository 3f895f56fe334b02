/*
 * SQLite store for push events, kept in the shared folder that AppDao.dbPath gives, with one row
 * per push id, channel and type. saveEvent and recordEvent both go through put and differ only in
 * the confirmed flag and the conflict rule. Saving ignores a row that already exists, while
 * recording replaces it with confirmed set to 1. So recording after saving marks the row
 * confirmed, and saving after recording leaves it confirmed.
 */
package com.prilevel.snipersdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilevel.snipersdk.model.PushMessage;
import com.prilevel.snipersdk.model.PushRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Push events per push id, channel and type, shared like AppDao. saveEvent keeps an event to send
 * until the server confirms it; recordEvent marks the server's confirmation. queryAll gives the
 * events still unconfirmed, queryCount every event of a push for a channel.
 */
public class PushStore extends SQLiteOpenHelper {

    public PushStore(Context context) {
        super(context, AppDao.dbPath("push.db"), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE triple is what makes put's conflict rules take effect; the table sets no
        // conflict clause, so each insert chooses its own.
        db.execSQL("CREATE TABLE IF NOT EXISTS event (push_id TEXT, channel TEXT, type TEXT, confirmed INTEGER, UNIQUE (push_id, channel, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void put(String pushId, PushMessage.PushEventType type, String channel, int confirmed, int conflict) {
        ContentValues values = new ContentValues();
        values.put("push_id", pushId);
        values.put("channel", channel);
        values.put("type", type.name());
        values.put("confirmed", confirmed);
        // The returned row id is not used, so callers cannot tell whether a row was added or
        // ignored.
        getWritableDatabase().insertWithOnConflict("event", null, values, conflict);
    }

    public void saveEvent(String pushId, PushMessage.PushEventType type, String channel) {
        put(pushId, type, channel, 0, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void recordEvent(PushMessage.PushEventType type, String pushId, String channel) {
        put(pushId, type, channel, 1, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int queryCount(String pushId, String channel) {
        // Counts rows of every type and either confirmed state; for example, Push and Arrive saved
        // for one id and channel give 2.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "event", "push_id = ? AND channel = ?", new String[]{pushId, channel});
    }

    public List<PushRecord> queryAll() {
        List<PushRecord> records = new ArrayList<PushRecord>();
        // Matches confirmed against the string "0", which SQLite converts for the INTEGER column.
        // With no ordering given, rows come back in SQLite's own order.
        Cursor cursor = getReadableDatabase().query("event", null, "confirmed = ?", new String[]{"0"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(new PushRecord(cursor.getString(cursor.getColumnIndex("push_id")), cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("channel"))));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return records;
    }
}
