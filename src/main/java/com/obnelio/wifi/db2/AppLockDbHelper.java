/*
 * SQLite helper for the database file applock_app.db at schema version 2, holding one table of app
 * package names and labels. getInstance keeps one shared helper, created on first use. onCreate
 * creates the table only if it is absent and swallows any error. onUpgrade does nothing, so an
 * upgrade keeps the existing schema.
 */
package com.obnelio.wifi.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLockDbHelper extends SQLiteOpenHelper {
    /* 应用加锁相关 */
    public static final String TB_NAME_APPLOCK_APP = "applock_app";
    private static AppLockDbHelper instance;
    public static AppLockDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockDbHelper(context);
        }
        return instance;
    }

    public AppLockDbHelper(Context context) {
        super(context, "applock_app.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            /* 应用加锁相关 */
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME_APPLOCK_APP + "(_id INTEGER PRIMARY KEY,app_package TEXT,app_label TEXT )");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
