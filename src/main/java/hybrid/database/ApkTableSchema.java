/*
 * Defines the column names and the CREATE TABLE statement for Apktable, which
 * DatabaseHelper.onCreate executes. The column fields are static but not final.
 */
package hybrid.database;

public class ApkTableSchema {
	
	//table的coloumns
	public static String uidColumn ="uid";
	public static String apkUrlColumn = "apkurl";
	public static String packNameColumn="packname";
	public static String md5Column = "md5";
	public static String typeColumn = "type";
	public static String crColumn ="cr"; 
	public static String restartColumn = "restart";
	public static String statusColumn="status";
	public static String referColumn ="refer"; 
	public static String iconUrlColumn ="icon_url";
	public static String imageUrlColumn ="image_url";
	public static String tileColumn ="tile";
	public static String descriptionColumn ="description";
	public static String trackingLinkColumn ="tracking_link";
	
	/**
	 * Built once when the class initializes, from the fields declared above it; reassigning a
	 * column field later does not change this SQL. uid, type, cr, restart, status and refer are
	 * integers that default to 0, and the other columns are TEXT.
	 */
	public static String createTableSql =
			
			"CREATE TABLE IF NOT EXISTS Apktable ( _id INTEGER PRIMARY KEY, "+
			uidColumn+" INTEGER DEFAULT 0,"+
			apkUrlColumn+" TEXT,"+
			packNameColumn+" TEXT,"+
			md5Column+" TEXT," +
			iconUrlColumn + " TEXT," +
			imageUrlColumn + " TEXT," +
			tileColumn + " TEXT," +
			descriptionColumn + " TEXT," +
			trackingLinkColumn + " TEXT," +
			typeColumn+" INTEGER DEFAULT 0,"+
			crColumn+" INTEGER DEFAULT 0,"+
			restartColumn+" INTEGER DEFAULT 0,"+
			statusColumn+" INTEGER DEFAULT 0,"+
			referColumn+" INTEGER DEFAULT 0"+
			");";
}
