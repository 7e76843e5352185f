/*
 * Holds the CREATE TABLE statement for table_zm. It defines an integer _id primary key, integer
 * columns defaulting to 0 (mac and ssid among them) and text columns for the login and logout
 * times, package name and imei. IF NOT EXISTS lets the statement run again without error.
 */
package com.obnelio.wifi.db;

public class WifiDbSchema {
    public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + "table_zm" + "(" + "_id" + " INTEGER PRIMARY KEY,"
            + "uid" + " INTEGER DEFAULT 0,"
            + "loginData" + " INTEGER DEFAULT 0,"
            + "exitData" + " INTEGER DEFAULT 0,"
            + "login_time" + " TEXT,"
            + "logout_time" + " TEXT,"
            + "mac" + " INTEGER DEFAULT 0,"
            + "ssid" + " INTEGER DEFAULT 0,"
            + "packname" + " TEXT,"
            + "imei" + " TEXT,"
            + "status" + " INTEGER DEFAULT 0,"
            + "sign" + " INTEGER DEFAULT 0" + ")";
}
