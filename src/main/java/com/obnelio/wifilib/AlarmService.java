/*
 * Uploads finished wifi session records on a repeating alarm. scheduleAlarm registers an
 * RTC_WAKEUP alarm that starts this IntentService. Each run loads all WifiRecords, deletes those
 * without a login time and skips those still lacking a logout time, then posts the rest as one
 * JSON body. The posted records are deleted only when the reply has ret equal to 200, so an
 * unreadable or other reply leaves them for the next run. pendingAps is shared with
 * handleReportResponse and rebuilt at the start of each run.
 */
package com.obnelio.wifilib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.wifi.db.WifiRecordDao;
import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.cloud.HttpClient;
import com.obnelio.wifilib.util.JsonHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends IntentService {
	private ArrayList<WifiRecord> pendingAps;

	public AlarmService() {
		super("AlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		pendingAps = new ArrayList<>();
		Logger.info("test---心跳-");
		ArrayList<WifiRecord> aps = WifiRecordDao.getInstance(this).loadAll();
		if (aps != null && aps.size() != 0) {
			// Complete records are queued for upload, records without a login time are dropped
			for (WifiRecord record : aps) {
				String log_in = record.getLoginTime();
				if (log_in != null && !TextUtils.isEmpty(log_in)) {
					String log_out = record.getLogoutTime();
					if (log_out == null || TextUtils.isEmpty(log_out))
						continue;
					pendingAps.add(record);
				} else {
					WifiRecordDao.getInstance(this).deleteByUid(record.getUid());
				}
			}
		}
		// The size check skips the request entirely when no record is complete.
		if (pendingAps != null && pendingAps.size() != 0) {
			JSONObject json = JsonHelper.buildUploadJson(this, pendingAps);
			Logger.info("json:  " + json.toString());
			String result = HttpClient.post("https://reports.example/wifi/report", json.toString(), "wifi:report:key");
			Logger.info("result:  " + result);
			// A null or empty reply skips the response handling, so nothing is deleted.
			if (result != null && !TextUtils.isEmpty(result)) {
				handleReportResponse(result);
			}
		}
	}

	public static void scheduleAlarm(Context context) {
		// A start hour of -1 keeps the current time. With a two-hour interval, the first run comes
		// two hours and 30 seconds from now, then every two hours.
		setAlarm(context, -1, 2 * AlarmManager.INTERVAL_HOUR);
	}

	private void handleReportResponse(String response) {
		try {
			JSONObject object = new JSONObject(response);
			// getInt throws JSONException when ret is missing or not numeric; the catch below then
			// leaves every record in place.
			if (object.getInt("ret") == 200) {
				Logger.info("post success");
				for (int i = 0; i < pendingAps.size(); i++) {
					WifiRecordDao.getInstance(this).deleteByUid(pendingAps.get(i).getUid());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static void setAlarm(Context context, int startHour, long interval) {
		Intent intent = new Intent(context, AlarmService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives a matching PendingIntent on each call, so
		// a new alarm replaces the earlier one instead of adding a second.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// A start hour from 0 to 23 moves the calendar to that hour at minute 0 on today's date.
		if (startHour >= 0) {
			calendar.set(Calendar.HOUR_OF_DAY, startHour);
			calendar.set(Calendar.MINUTE, 0);
		}

		int nowTimeMinutes = hour * 60 + minute;
		// A time already past today moves forward by the interval in whole hours: start hour 8 at
		// 9:15 compares 480 with 555. Otherwise, including the current time itself, it moves 30
		// seconds ahead.
		if (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) < nowTimeMinutes) {
			calendar.add(Calendar.HOUR, (int) (interval / AlarmManager.INTERVAL_HOUR));
		} else {
			calendar.add(Calendar.SECOND, 30);
		}

		// An interval of zero or less sets a single alarm. A positive one repeats, with the first
		// trigger one further interval after the computed time.
		if (interval <= 0L) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + interval, interval, pi);
		}

	}
}
