/*
 * Opens the app's SQLite file at schema version 1 and, on first creation, builds three tables:
 * adinfos, conversionInfo and Apktable. One instance is created lazily and shared. onUpgrade is
 * empty, so raising the version would not change any table.
 */
package hybrid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;
	private Context context;
	private DatabaseHelper(Context context) {
		super(context, "com_galsalin_native.db", null, 1);
		this.context = context;
	}

	/**
	 * The first caller's context is stored; later context arguments are ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}

		return instance;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the strings AdCacheStore uses when it queries and writes.
		String sql ="CREATE TABLE IF NOT EXISTS adinfos ( _id INTEGER PRIMARY KEY, "+
				"title TEXT ,"+
				"description TEXT ,"+
				"click_url TEXT ," +
				"icon_url TEXT ,"+
				"banner_url TEXT ,"+
				"cta_text TEXT ,"+
				"points TEXT ,"+
				"revenue_model TEXT ,"+
				"cid TEXT ,"+
				"impression_url TEXT ,"+
				"package_name TEXT"+
				");";
		db.execSQL(sql);
		String conversionSql = "CREATE TABLE IF NOT EXISTS conversionInfo ( _id INTEGER PRIMARY KEY, " +
				"title TEXT ," +
				"uid TEXT, "+
				"type TEXT " +
				");";
		db.execSQL(conversionSql); 
		//create apk table
		db.execSQL(ApkTableSchema.createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
