package com.obnelio.wifilib.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.database.store.DaoMaster;
import com.obnelio.wifilib.database.store.DaoSession;

/** 
 * Class for storing and accessing database.
 */
public class DatabaseManager {
	
	/** Singleton instance. */
	private static volatile DatabaseManager instance;
	
	private DaoSession daoSession;
	
	/** Returns the singleton instance, created from the application context. */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				Context appContext = context.getApplicationContext();
				instance = new DatabaseManager(appContext);
			}
			else {
				Logger.error("getInstance(): context = NULL!");
			}
		}
		return instance;
	}
	
	/** Current database session. */
	public DaoSession getSession() {
		return daoSession;
	}
	
	/** Default private constructor. */
	@SuppressLint("NewApi")
	private DatabaseManager(Context context) {
		// On SQLiteException the constructor still completes and getSession returns null.
		SQLiteDatabase database = null;
			try {
				final WifiDbHelper helper = new WifiDbHelper(context);
				database = helper.getWritableDatabase();
				// Write-ahead logging exists from API 11. A failure to enable it is ignored and
				// the database opens without it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						database.enableWriteAheadLogging();
					} catch (Exception e) {}
				}
				final DaoMaster master = new DaoMaster(database);
				daoSession = master.newSession();
			}
			catch (SQLiteException e) {
				// session stays null when the database cannot be opened
			}
	}
}
