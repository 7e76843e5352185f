/*
 * Reads this device's Wi-Fi address, takes everything up to its last dot and pings every host in
 * that range, saving the address and sweep time in preferences for the device scanner.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.obnelio.common.util.Prefs;

public class WifiUtils {

	//获取当前连接的手机ip地址
	public static String getWifiIp(Context context){
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		//检查wifi是否开启
		if (!wm.isWifiEnabled()) {
			// Turns Wi-Fi on if it is off.
			wm.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		Log.d("pwd", "ipAddress: " + ipAddress);
		// 0 means no address: not connected.
		return ipAddress == 0 ? "" : intToIp(ipAddress);
	}

	private static String intToIp(int i) {
		// The lowest octet comes first: 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF ) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				( i >> 24 & 0xFF) ;
	}

	public static String getSubnetPrefix(Context context){
		String ipAddr = getWifiIp(context);
		String gateway = "-";
		if (!ipAddr.equals("")) {
			Prefs.putString("pinAddr",ipAddr);
			gateway = ipAddr.substring(0, ipAddr.lastIndexOf(".")+1);
		}
		return gateway;
	}

	public static boolean scanSubnet(Context context){
		boolean done = false;
		String prefix = WifiUtils.getSubnetPrefix(context);
		// Stored before the pings start, for the scanner's ten-minute check.
		Prefs.putLong("pinTime",System.currentTimeMillis());
		Log.d("pwd", "index: " + prefix);

		for (int i = 0; i < 255; i++) {

			PingUtils.pingHost(prefix + i);
			Log.d("pwd", "i==" + i);
			if (i == 254) {
				done = true;
				break;
			}
		}
		return done;
	}

}
