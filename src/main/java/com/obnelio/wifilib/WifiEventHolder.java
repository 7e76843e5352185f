/*
 * Event carrying a numeric state type. The constructor sets isSuccessState for type 3 and
 * isScanning for type 1; any other value leaves both false.
 */
package com.obnelio.wifilib;

public class WifiEventHolder {
	public static class StateEvent {
		public int type;
		public boolean isSuccessState = false;
		public boolean isScanning = false;

		public StateEvent(int type) {
			this.type = type;
			if (type == 3) {
				this.isSuccessState = true;
			} else if (type == 1) {
				this.isScanning = true;
			}

		}
	}
}
