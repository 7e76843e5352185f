/*
 * Opens the SQLite database zoomy_wifiapp_db at version 1 and creates table_zm from WifiDbSchema
 * on first open. onUpgrade does nothing, so raising the version keeps the existing table
 * unchanged.
 */
package com.obnelio.wifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiDbHelper extends SQLiteOpenHelper {
    private static WifiDbHelper instance;

    /**
     * Returns the cached helper, building one from the given context when the field is null.
     */
    public static WifiDbHelper getInstance(Context context) {
        if (instance == null)
            synchronized (WifiDbHelper.class) {
                instance = new WifiDbHelper(context);
            }
        return instance;
    }

    public WifiDbHelper(Context context) {
        super(context, "zoomy_wifiapp_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // table_zm
        db.execSQL(WifiDbSchema.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
