/*
 * A singleton data access object for the applock_app table of app package names and labels. The
 * constructor opens the database once through AppLockDbHelper. If that fails, database stays null
 * and every method does nothing or returns an empty list. Each operation runs in its own
 * transaction.
 */
package com.obnelio.wifi.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnelio.common.util.Logger;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.db2.AppLockDbHelper;

import java.util.ArrayList;

public class AppLockDao {
    private Context context;
    private SQLiteDatabase database;
    private static AppLockDao instance;
    private AppLockDbHelper dbHelper;

    /**
     * The first call creates the instance, and contexts passed on later calls are ignored.
     */
    public static AppLockDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockDao(context);
        }
        return instance;
    }

    public AppLockDao(Context context) {
        this.context = context.getApplicationContext();
        try {
            if (dbHelper == null) {
                dbHelper = AppLockDbHelper.getInstance(context);
            }
            if (database == null) {
                database = dbHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose app_package equals packageName, and a missing package deletes
     * nothing. endTransaction errors are logged, not thrown.
     */
    public void removeApp(String packageName) {
        if (database != null) {
            try {
                database.beginTransaction();
                database.delete("applock_app", "app_package=?",
                        new String[]{packageName});
                database.setTransactionSuccessful();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    Logger.error(e);

                }
            }
        }
    }

    public synchronized void addApp(AppModel app) {
        if (database != null) {
            try {
                database.beginTransaction();
                // Looks for a row with the same package inside the transaction, so each package is
                // stored at most once.
                Cursor cursor = database.query("applock_app", new String[]{
                        "*"
                }, "app_package=?", new String[]{
                        app.getPackageName()
                }, null, null, null);
                boolean exists = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
                // Only the insert path marks the transaction successful. For an existing package,
                // endTransaction closes a transaction that changed nothing.
                if (!exists) {
                    Logger.info("csc", "add data");
                    ContentValues values = new ContentValues();
                    values.put("app_package", app.getPackageName());
                    values.put("app_label", app.getLabel());
                    database.insert("applock_app", null, values);
                    database.setTransactionSuccessful();
                } else {
                    Logger.info("csc", "data existed");
                }
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Reads each row into an AppModel, taking the package from column index 1 and the label from
     * index 2 of SELECT *. moveToFirst, then moveToNext on all rows but the last, visits each row
     * once, and an empty cursor gives an empty list.
     */
    public synchronized ArrayList<AppModel> getAllApps() {
        ArrayList<AppModel> list = new ArrayList<>();
        if (database != null) {
            try {
                database.beginTransaction();
                Cursor cursor = database.rawQuery("SELECT * FROM applock_app", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    AppModel app;
                    for (int i = 0; i < cursor.getCount(); i++) {
                        app = new AppModel();
                        app.setPackageName(cursor.getString(1));
                        app.setLabel(cursor.getString(2));
                        list.add(app);
                        if (!cursor.isLast()) {
                            cursor.moveToNext();
                        }
                    }
                    // Marked successful only after every row is read.
                    database.setTransactionSuccessful();
                    cursor.close();
                }
            } catch (Exception e) {
                // the apps read so far are returned
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    Logger.error(e);

                }
            }
        }

        return list;
    }


}
