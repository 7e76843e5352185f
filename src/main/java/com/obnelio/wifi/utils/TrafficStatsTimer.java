/*
 * Every second, starting one second after construction and only while a listener is registered,
 * reads the connected access point's connect time and the byte count recorded at connection. It
 * then reports the elapsed time and the bytes used since then as formatted strings. publishStats
 * formats the pair and posts it through a handler, which hands it to every listener on the looper
 * of the thread that built the timer.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.obnelio.wifi.callback.KeyValueCallback;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficStatsTimer {

	private final ZoomyWifiManager wifiManager;
	private Context context;
	private boolean tracking=false;
	TimerTask trafficTask = new TimerTask() {

		@Override
		public void run() {
			if (tracking) {

				ConnectAccessPoint point = wifiManager.getConnectAccessPoint();
				// A value of -1 in either field means there is no connection data, so this tick
				// publishes nothing.
				if (point.getConnectTime() == -1 || point.getConnectTraffic() == -1) {
					return;
				} else {

					long traffic = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
					long time = System.currentTimeMillis() - point.getConnectTime();
					publishStats(traffic, point.getConnectTraffic(), time);
				}

			}
		}
	};
	private Handler uiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == updateWhat){
				String[] values= (String[]) msg.obj;
				String key=values[0];
				String value=values[1];
				for (KeyValueCallback callback : listeners) {
					callback.onKeyValue(key,value);
				}
			}
			super.handleMessage(msg);
		}
	};

	private int updateWhat = 100;
	private ArrayList<KeyValueCallback> listeners = new ArrayList<>();
	private final Timer timer = new Timer();

	public TrafficStatsTimer(Context context) {
		wifiManager = ZoomyWifiFacade.getWifiManager();
		timer.schedule(trafficTask, 1000, 1000);
		this.context = context;
	}

	public void addListener(KeyValueCallback listener) {
		tracking=true;
		listeners.add(listener);
	}


	public void removeListener(KeyValueCallback listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
		tracking = !listeners.isEmpty();
	}

	public void stop() {
		timer.cancel();
	}

	private void publishStats(long traffic,long trafficAtConnect,long time){
		Message msg = uiHandler.obtainMessage();

		msg.what = updateWhat;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The duration is formatted as a UTC time of day: 3 725 000 ms prints 01:02:05, and 24
		// hours or more wraps back to 00.
		String elapsedTime = formatter.format(time);

		String connectTraffic = Formatter.formatFileSize(context, traffic - trafficAtConnect);
		String[] values = {elapsedTime, connectTraffic};
		msg.obj = values;
		uiHandler.sendMessage(msg);
	}

}
