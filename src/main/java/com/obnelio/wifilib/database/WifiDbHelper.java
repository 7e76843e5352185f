/*
 * Opens the app's Wi-Fi SQLite database file through the generated DaoMaster helper, without a
 * cursor factory.
 */
package com.obnelio.wifilib.database;

import android.content.Context;

import com.obnelio.wifilib.database.store.DaoMaster;

public class WifiDbHelper extends DaoMaster.DevOpenHelper {
	public WifiDbHelper(Context context) {
		super(context, "zoomy_wifi.db", null);
	}

}
