/*
 * Finds devices on the local Wi-Fi network by pinging the subnet when needed, waiting, and then
 * reading the kernel ARP table in /proc/net/arp. scanDevices decides whether to sweep and how long
 * to wait. readArpTable fills a list held by the scanner, with this device's stored address always
 * first. resolveHostName turns each address into a display name.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.bean.DeviceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DeviceScanner {

	private int retryCount=0;
	private ArrayList<DeviceBean> devices=new ArrayList<>();

	public ArrayList<DeviceBean> scanDevices(Context context) {
		String pinAddr=Prefs.getString("pinAddr","");
		Logger.info("list.size()","pinAddr"+pinAddr);
		int sleepTime=0;
		// A sweep runs when no own address is stored or the last sweep was more than 10 minutes
		// ago, followed by an 8 s wait; otherwise the wait is 2 s.
		if (TextUtils.isEmpty(pinAddr)){
			Logger.info("list.size()","pinAddrisEmpty");
			WifiUtils.scanSubnet(context);
			sleepTime=8000;
        }else {
			Logger.info("list.size()","pinAddrNoempty");
			long time=Prefs.getLong("pinTime",0);
			if (System.currentTimeMillis()-time>10*60*1000){
				Logger.info("list.size()","pinTime："+time);
				WifiUtils.scanSubnet(context);
				sleepTime=8000;
			}else {
				sleepTime=2000;
			}
		}
		return readArpTable(sleepTime);
	}

	private ArrayList<DeviceBean> readArpTable(int timeSleep) {
		Logger.info("list.size()","load");
        devices.clear();
		String pinAddr=Prefs.getString("pinAddr","");
		Logger.info("list.size()","pinAddr:"+pinAddr);
		try {
			try {
				// The pings run on their own threads and return before they finish, so this wait
				// gives them time to fill the table.
				Thread.sleep(timeSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			FileInputStream fileInputStream = new FileInputStream(new File("/proc/net/arp"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream), 4 * 1024);
			Logger.info("list.size()","bufferedReader");
			String line;
			try {
				while (true) {
					line = bufferedReader.readLine();
					Logger.info("list.size()","readLine");
					if (line == null) {
						break;
					}
					String[] content = line.split("\\s+");

					if (content.length >= 4) {
						// Only rows with exactly six whitespace-separated fields are used; the
						// header row splits into more fields and is skipped.
						if (content.length == 6) {
							Logger.info("list.size()","content.length:"+content.length);
							//   0a : 1b : 64 : cb : 98 : 41
							String[] macParts = PingUtils.splitAddress(content[3]);

						   //忽略空的MAC地址
							if (macParts[1].equalsIgnoreCase("00")) {
								continue;
							}

							Logger.info("list.size()","WifiIp:"+content[0]);
							Logger.info("list.size()","WifiNMAC:"+content[3]);

							//创建新的对象
							DeviceBean bean = new DeviceBean();
							bean.wifiName = resolveHostName(content[0]);
							bean.wifiIp = content[0];

							// This device's own address is left out here and inserted at index 0
							// after the loop.
							if (!content[0].equals(pinAddr)){
								devices.add(bean);
							}

						}
					}
				}
				Logger.info("list.size()","list: " + devices.toString());
				Logger.info("list.size()", "breadk......");

				DeviceBean bean = new DeviceBean();
				bean.wifiName = resolveHostName(pinAddr);
				bean.wifiIp = pinAddr;
				devices.add(0, bean);


			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				bufferedReader.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.info("list.size()","list.size():"+devices.size());
		Logger.info("list.size()","isNumber:"+retryCount);
		// The table is read three more times with no wait. Each recursive call clears and refills
		// the same list, so the caller gets the fourth read. Trace: at counts 0, 1 and 2 the table
		// is read again, and at count 3 the count goes back to 0.
		if (retryCount<3){
			retryCount++;
			readArpTable(0);
		}else {
			retryCount=0;
		}
		return devices;
	}

	public static String resolveHostName(String ip) {
		String result = null;
		try {
			result = InetAddress.getByName(ip).getCanonicalHostName();

			// has resolved a host name?
			if (!TextUtils.isEmpty(result)) {
				// An address that resolves back to itself has no name and shows as unknown; a name
				// containing .lan keeps the part before it, so printer.lan becomes printer.
				if (result.equals(ip)) {
					result = AppContext.getContext().getString(R.string.unknown);
				} else if (result.contains(".lan")) {
					//Tp-LINK_77C3 - 192.168.0.115
					String str[] = result.split("\\.lan");
					Log.d("pwd",str[0]);
					result = str[0];
				}
			} else {
				result = AppContext.getContext().getString(R.string.unknown);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = AppContext.getContext().getString(R.string.unknown);
		}
		return result;
	}
}
