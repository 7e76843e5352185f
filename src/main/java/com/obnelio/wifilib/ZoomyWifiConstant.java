/*
 * Shared constants for the wifi library: timings in milliseconds, preference key names, and three
 * enums that can travel in a Parcel. Each enum writes itself as its name() string, and its CREATOR
 * reads it back with valueOf. Reordering constants therefore keeps parcels readable, but a name
 * that no longer exists makes valueOf throw IllegalArgumentException.
 */
package com.obnelio.wifilib;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoomyWifiConstant {
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes, stored as a boxed Long.
	 */
	public static final Long scanInterval = Long.valueOf(30 * 60 * 1000L);
	/**
	 * 30,000 ms, which is 30 seconds, also boxed through autoboxing.
	 */
	public static final Long checkInterval = 30000L;
	/**
	 * How long a free network stays open once logged in, in milliseconds (one hour).
	 */
	public static final long defaultFreeWifiTime = 60 * 60 * 1000L;
	public static String logTag = "WifiKernel";

	/**
	 * These key strings are not final, so reassigning one changes where later preference reads and
	 * writes go.
	 */
	public static class Keys {
		public static String debugMode = "debug_mode";
		public static String freeWifiTime = "free_wifi_time";
		public static String freeWifiFunctionOpen = "is_free_wifi_function_open";
		public static String wifiStatisticUid = "wifi_statistic_uid";
		public static String lastGetWifiListTime = "last_get_wifi_list_time";
		public static String freeWifiInnerAdPage = "free_wifi_inner_ad_page";
		public static String appToken = "app_token";
		public static String wifiUid = "wifi_uid";
		public static String lastAutoConnectTime = "last_auto_connect_time";
		public static String lastCheckDbSpaceTime = "last_check_db_space_time";
		public static String lastUserConnectActionTime = "last_user_connect_action_time";
		public static String lastFindFreewifiTime = "last_find_freewifi_time";
		public static String lastRequestFreewifiTime = "last_request_freewifi_time";
	}

	public enum WifiType implements Parcelable {
		UNKNOWN, ZOOMY_WIFI, AIRPORT_WIFI, WIFI_ID_WIFI, OPEN_WIFI, PASSWORD_WIFI, DOWNLOAD_PASSWORD_WIFI;

		public static final Creator<WifiType> CREATOR = new Creator<WifiType>() {
			public WifiType createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public WifiType[] newArray(int size) {
				return createArray(size);
			}

			public WifiType readFromParcel(Parcel in) {
				// A null string here makes valueOf throw NullPointerException.
				return valueOf(in.readString());
			}

			public WifiType[] createArray(int size) {
				return new WifiType[size];
			}
		};

		/**
		 * No file descriptors are written, only a string, so the flags are 0.
		 */
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flag) {
			// The flag argument is ignored; every constant writes just its name.
			dest.writeString(name());
		}
	}

	public enum APCheckResult implements Parcelable {
		/**
		 * Parcels use the same name-string scheme as WifiType.
		 */
		UNKNOWN, SUCCESS, FAIL, LOGIN, TIMEOUT;

		public static final Creator<APCheckResult> CREATOR = new Creator<APCheckResult>() {
			public APCheckResult createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public APCheckResult[] newArray(int size) {
				return createArray(size);
			}

			public APCheckResult readFromParcel(Parcel in) {
				return valueOf(in.readString());
			}

			public APCheckResult[] createArray(int size) {
				return new APCheckResult[size];
			}
		};

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flag) {
			dest.writeString(name());
		}
	}

	public enum PskType implements Parcelable {
		/**
		 * Parcels use the same name-string scheme as WifiType.
		 */
		UNKNOWN, WPA, WPA2, WPA_WPA2;

		public static final Creator<PskType> CREATOR = new Creator<PskType>() {
			public PskType createFromParcel(Parcel source) {
				return readFromParcel(source);
			}

			public PskType[] newArray(int size) {
				return createArray(size);
			}

			public PskType readFromParcel(Parcel in) {
				return valueOf(in.readString());
			}

			public PskType[] createArray(int size) {
				return new PskType[size];
			}
		};

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flag) {
			dest.writeString(name());
		}
	}
}
