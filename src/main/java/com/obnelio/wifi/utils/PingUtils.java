/*
 * Splits address strings on colons, dots or hyphens, and sends single pings from short-lived
 * threads whose result is never read.
 */
package com.obnelio.wifi.utils;

public class PingUtils {

	//分割字符串
	public static String[] splitAddress(String str) {
		return str.split("[\\:\\.\\-]");
	}

	//ping test
	public static void pingHost(final String prefix){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cmd = "ping -c 1 -W 100 " + prefix + "\n";
				try {
					Process p = Runtime.getRuntime().exec(cmd);
					p.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();



	}
}
