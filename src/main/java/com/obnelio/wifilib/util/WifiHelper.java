package com.obnelio.wifilib.util;

import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.obnelio.wifilib.ZoomyWifiConstant.PskType;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

/**
 * Helper class that contains many static util-methods to work with
 * wifi related features.
 * 
 */
public class WifiHelper {
	
	/**
	 * Maps each detailed state to its coarse State. States not put here make toState return null.
	 */
	private static final EnumMap<DetailedState, State> stateMap = new EnumMap<DetailedState, State>(DetailedState.class);
	static {
		stateMap.put(DetailedState.IDLE, State.DISCONNECTED);
		
		stateMap.put(DetailedState.SCANNING, State.DISCONNECTED);
		
		stateMap.put(DetailedState.CONNECTING, State.CONNECTING);
		stateMap.put(DetailedState.AUTHENTICATING, State.CONNECTING);
		stateMap.put(DetailedState.OBTAINING_IPADDR, State.CONNECTING);
		// States added in later API levels are only referenced when the running platform has them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			stateMap.put(DetailedState.VERIFYING_POOR_LINK, State.CONNECTING);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			stateMap.put(DetailedState.CAPTIVE_PORTAL_CHECK, State.CONNECTING);
		
		stateMap.put(DetailedState.CONNECTED, State.CONNECTED);
		
		stateMap.put(DetailedState.SUSPENDED, State.SUSPENDED);
		
		stateMap.put(DetailedState.DISCONNECTING, State.DISCONNECTING);
		
		stateMap.put(DetailedState.DISCONNECTED, State.DISCONNECTED);
		
		stateMap.put(DetailedState.FAILED, State.DISCONNECTED);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			stateMap.put(DetailedState.BLOCKED, State.DISCONNECTED);
	}

	/** Returns a string without the surrounding quotes characters */
	public static String stripQuotes(String str) {
		if (str == null)
			return null;
		int l = str.length();
		// The length check keeps a lone quote character unchanged, since substring(1, 0) would
		// throw. "\"ab\"" gives "ab".
		if (l > 1) {
			if (str.charAt(0) == '"' && str.charAt(l-1) == '"')
				str = str.substring(1, l-1);
		}
		return str;
	}

	/** Returns the given string surrounded by quotes */
	public static String addQuotes(String str) {
		// Null gives a pair of quotes with nothing between them.
		return str == null ? "\"\"" : "\"" + str + "\"";
	}

	/** Returns true if the bssid is valid and non-blank */
	public static boolean isValidBssid(String bssid) {
		if (TextUtils.isEmpty(bssid) || "00:00:00:00:00:00".equals(bssid))
			return false;
		return true;
	}

	/**
	 * Returns an integer constant indicating the type of security used by
	 * the given access point: 0 none, 1 WEP, 2 PSK, 3 EAP
	 */
	public static int securityType(ScanResult scanResult) {
		// Checks run in order WEP, PSK, EAP, so capabilities naming both PSK and EAP give 2.
		return (scanResult == null ? 0 : 
			(scanResult.capabilities.contains("WEP") ? 1 : 
				(scanResult.capabilities.contains("PSK") ? 2 :  
					(scanResult.capabilities.contains("EAP") ? 3 : 
						0))));
	}

	/**
	 * Returns an integer constant indicating the type of security used by
	 * the given configuration: 0 none, 1 WEP, 2 PSK, 3 EAP
	 */
	public static int configSecurityType(WifiConfiguration config) {
		// config must not be null. PSK is checked before EAP/802.1X, and WEP only counts when no
		// key management matched.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK))
			return 2;
		else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
				config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
			return 3;
		else if (config.wepKeys[0] != null)
			return 1;
		else
			return 0;
	}

	/**
	 * Returns the maximum priority assigned to any of the configured networks.
	 */
	public static int maxPriority(WifiManager wifiMgr) {
		// Starts at 0, so a null list or only negative priorities return 0.
		int max = 0;
		List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
		if (configs != null)
			for (WifiConfiguration wifiConfig : configs)
				if (wifiConfig.priority > max)
					max = wifiConfig.priority;
		return max;
	}

	/**
	 * Takes all of the wifi networks configured on the device, sorts if by
	 * priority, reassigns unique priority values, and then reapplies them.
	 */
	public static int resetPriorities(WifiManager wifiMgr) {
		int numConfigs = 0;
		
		List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
		if (configs != null) {
			sortByPriority(configs);
			numConfigs = configs.size();
	
			for (int i=0; i<numConfigs; i++) {
				WifiConfiguration config  = configs.get(i);
				config.priority = i;
				try {
					wifiMgr.updateNetwork(config);
				} catch (IllegalArgumentException e) {
					// skip networks that cannot be updated
				}
			}
			// Saved once, after all updates.
			wifiMgr.saveConfiguration();
		}
		return numConfigs;
	}

	/**
	 * Sorts the network configurations by their priority value, lowest priority first.
	 */
	public static void sortByPriority(List<WifiConfiguration> configs) {
		if (configs != null) {
			java.util.Collections.sort(configs, new Comparator() {
				public int compare(Object one, Object two) {
					return comparePriority((WifiConfiguration)one, (WifiConfiguration)two);
				}

				public int comparePriority(WifiConfiguration one, WifiConfiguration two) {
					return one.priority - two.priority;
				}
			});
		}
	}

	/**
	 * Returns true if the two SSIDs are equal
	 */
	public static boolean isSameSsid(String ssid1, String ssid2) {
		// Invalid SSIDs are never equal, even to themselves. The comparison is case-sensitive.
		return isValidSsid(ssid1) && isValidSsid(ssid2) && ssid1.equals(ssid2);
	}
	
	public static boolean isValidSsid(String ssid) {
		// Null, empty, "0x" and "<unknown ssid>" (any case) all count as no SSID.
		return !("0x".equalsIgnoreCase(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid)) && !TextUtils.isEmpty(ssid);
	}
	
	/**
	 * Method for incrementing between 0 and 1-based index.
	 *
	 * @param val a 0 based index value.
	 * @return 1 based index value.
	 */
	public static int toOneBased(int val) {
		return val + 1;
	}
	
	/**
	 * Converts the rssi value to a level.
	 * @return signal level from 1 to 100.
	 */
	public static int rssiToLevel(int rssi) {
		// -100 or below gives 1 and -55 or above gives 100. For -70: 99 * 30 / 45 = 66, plus 1 is
		// 67.
		return toOneBased(scaleRssi(rssi, 100));
	}
	
	/**
	 * Scales the RSSI to a minimum of 0 and a maximum of maxBars - 1.
	 * @param rssi Value to scale.
	 * @param maxBars Number of scale steps.
	 * @return Scaled RSSI value.
	 */
	private static int scaleRssi(int rssi, int maxBars) {
		// Linear over the 45 dB between -100 and -55, truncated toward zero.
		if (rssi <= -100)
			return 0;
		else if (rssi >= -55)
			return maxBars-1;
		else
			return (int) ((float) (maxBars - 1) * (rssi + 100) / 45.0F);
	}
	
	/**
	 * Converts an RSSI value to a level from 0 to 3.
	 */
	public static int rssiToBars(int rssi) {
		// For -80: 3 * 20 / 40 = 1.5, truncated to 1. Full bars from -60 up.
		return scaleRssiWeak(rssi, 4);
	}
	
	/**
	 * Scales the RSSI to a minimum of 0 and a maximum of maxBars - 1.
	 * @param rssi Value to scale.
	 * @param maxBars Number of scale steps.
	 * @return Scaled RSSI value.
	 */
	private static int scaleRssiWeak(int rssi, int maxBars) {
		if (rssi <= -100)
			return 0;
		else if (rssi >= -60)
			return maxBars-1;
		else
			return (int) ((float) (maxBars - 1) * (rssi + 100) / 40.0F);
	}
	
	/**
	 * Returns true if the wpa key is the correct length, false otherwise
	 */
	public static boolean isValidWpaKey(String key) {
		// Only the minimum length of 8 is checked.
		return !TextUtils.isEmpty(key) && key.length() >= 8;
	}
	
	/** Secured networks need a password of at least 8 characters. */
	public static boolean isPasswordValid(int security, String password) {
		boolean validPassword = true;
		// Open networks (security 0) accept any password, including null.
		if (security != 0) {
			if (TextUtils.isEmpty(password) || password.length() < 8) {
				validPassword = false;
			}
		}
		return validPassword;
	}
	
	public static State toState(DetailedState detailedState) {
		return stateMap.get(detailedState);
	}
	
	public static boolean isValidNetworkId(int networkId) {
		return networkId != WifiConfiguration.INVALID_NETWORK_ID;
	}
	
	public static boolean isConnectedInfo(WifiInfo info) {
		if (info != null) {
			// WifiInfo returns the SSID in quotes, so they are stripped before validation.
			String ssid = WifiHelper.stripQuotes(info.getSSID());
			String bssid = info.getBSSID();
			return WifiHelper.isValidSsid(ssid) && WifiHelper.isValidBssid(bssid);
		} else {
			return false;
		}
	}
	
	public static PskType pskTypeOf(ScanResult scanResult) {
        // "WPA2-PSK" does not contain "WPA-PSK", so both flags are independent. Unlike
        // securityType, a null scanResult throws here.
        boolean wpa  = scanResult.capabilities.contains("WPA-PSK");
        boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return PskType.WPA_WPA2;
        } else if (wpa2) {
            return PskType.WPA2;
        } else if (wpa) {
            return PskType.WPA;
        } else {
            return PskType.UNKNOWN;
        }
    }
}
