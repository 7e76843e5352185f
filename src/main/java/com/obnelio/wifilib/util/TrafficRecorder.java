package com.obnelio.wifilib.util;

import android.content.Context;
import android.net.TrafficStats;

import com.obnelio.wifi.db.WifiRecordDao;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.ZoomyWifiConstant;

/**
 * Utility class responsible for keeping track of traffic usage on a network.
 * 
 */
public class TrafficRecorder {
	private Context context;

	public TrafficRecorder(Context context) {
		this.context = context;

	}
	/**
	 * Stores the current total device traffic for the given record,
	 * as login data (0) or as exit data with the logout time (1).
	 */
	public void recordTraffic(int day,int operator) {
		Logger.info("getValue"+day+"uid"+operator);
		long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		if (day == 0) {
			WifiRecordDao.getInstance(context).updateStatus(operator,"loginData",total);
		}else if (day == 1) {
			String logoutTime = NetworkUtils.getDateTime();
			WifiRecordDao.getInstance(context).updateStatusAndTime(operator, "logout_time", logoutTime,"exitData", total);
			operator += 1;
			Prefs.putInt(ZoomyWifiConstant.Keys.wifiUid, operator);
		}
	}
	
}
