/*
 * Enums for the Wi-Fi list view mode and the kinds of access point; the access point kind can be
 * put in a Parcel.
 */
package com.obnelio.wifi.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConstants {

	/**
	 * 网络列表模式
	 *
	 */
	public static enum WifiListViewType {
		AP,
		EMPTY
	}

	public static enum ApItemType implements Parcelable {
		ZOOMY,
		OPEN,
		PASSWORD,
		EMPTY,
		UNKOWN;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written by constant name; createFromParcel passes the name to valueOf, which throws
			// on any name not in this enum.
			dest.writeString(this.name());
		}

		public static final Creator<ApItemType> CREATOR = new Creator<ApItemType>() {
			@Override
			public ApItemType createFromParcel(Parcel in) {
				return ApItemType.valueOf(in.readString());
			}

			@Override
			public ApItemType[] newArray(int size) {
				return new ApItemType[size];
			}
		};
	}
}
