/*
 * Reports the device's average traffic, in bytes per second, since Wi-Fi last connected. A timer
 * task, scheduled by the constructor to run every second after a one-second delay, reads total
 * received plus sent bytes while tracking is on and passes them to publishSpeed. publishSpeed
 * posts the result through a handler to the registered callbacks. The receiver registered by start
 * sets the baseline when Wi-Fi connects and resets it to zero on mobile data or when the
 * connection is lost.
 */
package com.obnelio.wifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.wifi.callback.RateCallback;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor {
	private boolean tracking=false;
	TimerTask speedTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the timer's thread; with no baseline set, publishSpeed still posts 0 each
			// second.
			if(tracking){
				totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				lastTime = System.currentTimeMillis();
				publishSpeed(totalBytes, lastTime);
			}
		}
	};

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				final NetworkInfo netInfo = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (netInfo != null) {
					final ZoomyWifiManager wifiManager = ZoomyWifiManager
							.getInstance(context);
					final ConnectAccessPoint selectedAP = wifiManager.getConnectAccessPoint();
					Logger.info("wifistate:"+netInfo.getState());
					// Counts as connected only when the broadcast's state and a separate
					// connectivity check both agree.
					if (NetworkInfo.State.CONNECTED == netInfo.getState()
							&& NetworkUtils.isNetworkConnected(context)) {

						if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							tracking = true;
							// A fresh baseline is taken on each Wi-Fi connected broadcast, so the
							// average starts again from that moment.
							bytesAtStart = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
							timeAtStart = System.currentTimeMillis();
						}else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
							// With timeAtStart at zero, the following ticks publish 0 until Wi-Fi
							// returns; one 0 is also posted straight away.
							bytesAtStart = 0;
							lastBytes = 0;
							timeAtStart = 0;
							publishSpeed(0, 0);
							tracking = false;
						}
					} else {
						bytesAtStart = 0;
						lastBytes = 0;
						timeAtStart = 0;
						publishSpeed(0, 0);
						tracking = false;
					}
				}
			}
		}
	};
	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * monitor, and callbacks run there and not on the timer thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == updateWhat) {
				double speed=(double)msg.obj;
				for (RateCallback callback : listeners) {
					callback.onRate(speed);
				}
			}
			super.handleMessage(msg);
		}
	};
	private long bytesAtStart = 0;
	private long lastBytes;
	private long timeAtStart = 0;
	private long lastTime;
	private double totalBytes;
	private Context context;
	private int updateWhat = 80;
	private ArrayList<RateCallback> listeners = new ArrayList<>();
	private final Timer timer = new Timer();

	public NetworkSpeedMonitor(Context context) {
		// The timer starts here, before start(); until a listener is added or Wi-Fi connects, its
		// ticks do nothing.
		timer.schedule(speedTask, 1000, 1000);
		this.context = context;
	}

	public void stop() {
		// Throws IllegalArgumentException if start() was not called first. The timer ends here, so
		// a stopped monitor is not started again.
		timer.cancel();
		context.unregisterReceiver(connectivityReceiver);
	}

	public void start() {
		registerConnectivityReceiver();
	}


	private void registerConnectivityReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(
				connectivityReceiver,
				intentFilter);
	}

	public void addListener(RateCallback listener) {
		// Turns tracking on at once, so the timer publishes 0 even before a Wi-Fi baseline exists.
		tracking = true;
		listeners.add(listener);
	}


	public void removeListener(RateCallback listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
		// Tracking stays on while any listener remains, though a mobile or disconnected broadcast
		// also turns it off.
		tracking = !listeners.isEmpty();
	}

	private void publishSpeed(double currentTraffic, long now){
		double speed = 0;
		// No baseline means speed stays 0. Otherwise bytes per second averaged since the start:
		// 3 000 000 bytes over 6000 ms gives 500 000.
		if (timeAtStart != 0){
			speed = (currentTraffic - bytesAtStart) * 1000 / ((now - timeAtStart));
		}
		Message msg = uiHandler.obtainMessage();
		msg.what = updateWhat;
		msg.obj = speed;
		uiHandler.sendMessage(msg);
	}
}
