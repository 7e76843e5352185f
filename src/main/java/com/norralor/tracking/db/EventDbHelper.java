/*
 * SQLite store for events whose upload failed. One shared helper instance owns a single event
 * table. insertEvent adds rows, queryEvents reads them with their row ids in ascending batches of
 * at most 50, and deleteEvents removes rows by those ids, so a caller can read a batch, upload it
 * and then delete exactly the rows it sent. The data methods are synchronized on the shared
 * instance.
 */
package com.norralor.tracking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.norralor.tracking.bean.Event;
import com.norralor.tracking.sync.DeviceUtils;
import com.norralor.tracking.sync.Logger;

import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {


    private static EventDbHelper instance;

    private Context context;

    public static EventDbHelper getInstance(Context context) {
        // The helper is created on the first call and reused afterwards, keeping the Context
        // passed that first time.
        if (instance == null) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    private EventDbHelper(Context context) {
        super(context, "myanalytics.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event_id TEXT, "
                + "event_value TEXT,"
                + "event_category TEXT, "
                + "event_extra TEXT, "
                + "client_time TEXT)");
    }

    /**
     * client_time is stamped with the insertion time from DeviceUtils, not with a value taken from
     * the event. Any failure, including a null event, is only logged, and the row is not written.
     */
    public synchronized void insertEvent(final Event event) {
        try {
            Logger.logDebug("db sendEvent");
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("event_id", event.event_code);
            values.put("event_value", event.value);
            values.put("event_category", event.category);
            values.put("event_extra", event.extra);
            values.put("client_time", DeviceUtils.getTimestamp());
            db.insert("event", null, values);

            db.close();
        } catch (Exception e) {
            Logger.logDebug("sendEvent exception" + e);
        }
    }

    /**
     * Fills the two caller lists in parallel, so ids.get(i) is the row id of eventList.get(i).
     * Only rows with _id greater than minID are read, in ascending order and at most 50 of them,
     * and a negative minID counts as 0. For example, minID 120 reads ids 121 onward, and passing
     * the last id returned fetches the next batch.
     */
    public synchronized void queryEvents(List<Event> eventList, List<Long> ids, Long minID) {
        Logger.logDebug("fetchAllEvents");
        if (eventList == null || ids == null) {
            throw new NullPointerException();
        }

        if (minID < 0) {
            minID = 0L;
        }

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        cursor = db.query("event", new String[]{"event_id", "event_value", "event_category",
                        "event_extra", "client_time", BaseColumns._ID}, "_id>" + minID,
                null, null, null, "_id", "50");

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Logger.logDebug("add event");
                    // Index 5 is BaseColumns._ID, the last column of the projection.
                    ids.add(cursor.getLong(5));
                    eventList.add(Event.newEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void deleteEvents(List<Long> ids) {
        try {
            if (ids != null && ids.size() != 0) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                // Runs one delete per id inside a single transaction, so the whole batch commits
                // together; a null or empty list does nothing.
                for (Long id : ids) {
                    db.delete("event", "_id=" + id.longValue(), null);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs onCreate on the existing database without dropping the old table.
        Log.d("DbOpenHelper", "myanalytics.db onUpgrade: " + oldVersion + " to " + newVersion);
        onCreate(db);
    }
}
