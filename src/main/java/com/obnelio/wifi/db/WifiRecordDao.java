/*
 * Reads and writes table_zm rows through one SQLiteDatabase opened in the constructor, keyed by
 * uid rather than the _id primary key. saveRecord inserts or updates a record, the update methods
 * set one or two columns for a uid, loadAll builds WifiRecord objects with the highest uid first,
 * and deleteByUid removes rows. Each write is marked successful only after its statements succeed,
 * so a failure rolls back when endTransaction runs. If opening the database fails, db stays null
 * and every method does nothing or returns null.
 */
package com.obnelio.wifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;

import java.util.ArrayList;

public class WifiRecordDao {
    private SQLiteDatabase db;
    private static WifiRecordDao instance;
    private WifiDbHelper dbHelper;
    private Context appContext;

    /**
     * Builds one shared DAO on first use. The first context passed decides the database; contexts
     * passed later are ignored.
     */
    public static WifiRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new WifiRecordDao(context);
        }
        return instance;
    }

    public WifiRecordDao(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            if (dbHelper == null)
                dbHelper = WifiDbHelper.getInstance(context);
            // getReadableDatabase on SQLiteOpenHelper normally returns a writable database and
            // falls back to read-only only when the database cannot be opened for writing; the
            // write methods depend on this.
            if (db == null)
                db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Upserts by uid. A query for rows with that uid decides between insert and update, and both
     * run in one transaction, so the check and the write happen together. Only uid, status,
     * packname, login_time, mac and ssid are written, and an update applies them to every row with
     * that uid. For example, saving uid 7 twice inserts once and then updates the same row.
     */
    public void saveRecord(WifiRecord bean) {
        Cursor c = null;
        if (db != null) {
            try {
                db.beginTransaction();
                String sql = "SELECT * FROM table_zm WHERE uid=?";
                String[] selectionArgs = {"" + bean.getUid()};
                c = db.rawQuery(sql, selectionArgs);
                if (c.moveToFirst() == false) {
                    String insertSql = "INSERT INTO table_zm"
                            + " (uid,status,packname,login_time,mac,ssid)VALUES(?,?,?,?,?,?)";
                    db.execSQL(insertSql,
                            new Object[]{bean.getUid(), bean.getStatus(),
                                    bean.getPackname(), bean.getLoginTime(),
                                    bean.getMac(), bean.getSsid()});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("uid", bean.getUid());
                    values.put("packname", bean.getPackname());
                    values.put("status", bean.getStatus());
                    values.put("login_time", bean.getLoginTime());
                    values.put("mac", bean.getMac());
                    values.put("ssid", bean.getSsid());
                    db.update("table_zm", values, "uid="
                            + bean.getUid(), null);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                // endTransaction is wrapped so that a failure there cannot escape after the cursor
                // is closed.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Sets the caller-named column to status for every row whose uid is _id. For example,
     * updateStatus(7, "exitData", 1200) stores 1200 in exitData where uid is 7. If no row matches,
     * nothing changes.
     */
    public void updateStatus(int _id, String column, long status) {
        Logger.info("updateStatusByAction");
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(column, status);
                db.update("table_zm", values, "uid=" + _id, null);
                Logger.info("updateStatusByAction" + _id + status);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Works like updateStatus and also sets the text column key to value in the same update, for
     * example a logout_time string together with a status.
     */
    public void updateStatusAndTime(int _id, String key, String value,
                                    String column, long status) {
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(column, status);
                values.put(key, value);
                Logger.info("updateStatusAndTimeByAction" + NetworkUtils.getDateTime() + _id);
                db.update("table_zm", values, "uid=" + _id, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Returns every row ordered by uid, highest first. It returns null when the table is empty,
     * when the query throws or when db is null, so callers must handle null rather than an empty
     * list. The _id, imei and sign columns are not read.
     */
    public ArrayList<WifiRecord> loadAll() {
        Logger.info("getDataFromDb");
        if (db != null) {
            ArrayList<WifiRecord> list = new ArrayList<WifiRecord>();
            Cursor cursor = null;
            try {
                StringBuilder sql = new StringBuilder("SELECT * FROM table_zm"
                        + " ORDER BY " + "uid" + " DESC");
                cursor = db.rawQuery(sql.toString(), null);
                // An empty result returns null instead of an empty list, and the finally block
                // still closes the cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        WifiRecord bean = new WifiRecord();
                        bean.setUid(cursor.getInt(cursor
                                .getColumnIndex("uid")));

                        bean.setSsid(cursor
                                .getString(cursor
                                        .getColumnIndex("ssid")));
                        bean.setMac(cursor.getString(cursor
                                .getColumnIndex("mac")));

                        bean.setLoginTime(cursor
                                .getString(cursor
                                        .getColumnIndex("login_time")));

                        bean.setLogoutTime(cursor
                                .getString(cursor
                                        .getColumnIndex("logout_time")));

                        bean.setLoginData(cursor.getLong(cursor
                                .getColumnIndex("loginData")));
                        bean.setExitData(cursor
                                .getLong(cursor
                                        .getColumnIndex("exitData")));
                        bean.setPackname(cursor
                                .getString(cursor
                                        .getColumnIndex("packname")));
                        bean.setStatus(cursor.getInt(cursor
                                .getColumnIndex("status")));
                        list.add(bean);
                    }
                    return list;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Deletes every row with this uid inside a transaction. Only SQLException is caught, so other
     * runtime exceptions propagate after the finally block runs endTransaction.
     */
    public void deleteByUid(int uid) {
        if (db != null) {
            db.beginTransaction();
            try {
                String sql = "DELETE FROM table_zm"
                        + " WHERE uid=?";
                db.execSQL(sql, new Object[]{uid});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

}
