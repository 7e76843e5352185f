/*
 * Builds JSON payloads with helpers that never put null: a missing value becomes an empty string
 * or an empty JSONArray, and JSON errors are printed rather than thrown. buildUploadJson combines
 * device and package details with one record per WifiRecord under the list key.
 */
package com.obnelio.wifilib.util;

import android.content.Context;

import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static void putOrEmpty(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike putOrEmpty, null becomes an empty JSONArray; buildUploadJson uses it for scalar
     * fields too, so a null login time appears as [].
     */
    public static void putOrEmptyArray(JSONObject json, String key, Object value){
        Object val = value;
        if (val == null){
            val =  new JSONArray();
        }
        try {
            json.put(key,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void addToArray(JSONArray array, Object value) {
        if (value == null) value = new JSONArray();
        try {
            array.put(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject buildUploadJson(Context context, ArrayList<WifiRecord> beans) {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            putOrEmpty(json, "device_id", NetworkUtils.getDeviceUid(context));
            putOrEmpty(json, "package_name", context.getPackageName());
            putOrEmpty(json, "package_version", NetworkUtils.getVersionName(context));
            // The array is attached before it is filled; the object holds that same array, so
            // records appended below still appear under list.
            putOrEmptyArray(json, "list", arr);
            Logger.info("----bean-----  " + beans.size());
            if (beans.size() != 0) {
                for (int i = 0; i < beans.size(); i++) {
                    JSONObject record = new JSONObject();
                    putOrEmptyArray(record, "login_time", beans.get(i).getLoginTime());
                    Logger.info("----time-----  " + beans.get(i).getLoginTime());
                    putOrEmptyArray(record, "logout_time", beans.get(i).getLogoutTime());
                    putOrEmptyArray(record, "mac", beans.get(i).getMac());
                    putOrEmptyArray(record, "ssid", beans.get(i).getSsid());
                    // Exit bytes minus login bytes; for example 5000000 at exit and 2000000 at
                    // login give 3000000.
                    putOrEmptyArray(record, "traffic_usg",
                            beans.get(i).getExitData() - beans.get(i).getLoginData());
                    addToArray(arr, record);
                }
            }
        } catch (Exception e) {
            // Failures only log; a null beans list ends here, returning the header fields with an
            // empty list.
            Logger.info("----e-----  " + e.getMessage());
        }
        return json;
    }
}
