/*
 * Turns each Wi-Fi scan into a cached list of AccessPoint objects, one per SSID, plus a separate
 * list of special-type points, backed by database rows keyed by BSSID. updateAccessPoints drives
 * the work: scan results are filtered, merged with any stored row, stamped with the current
 * location, matched against saved configurations and classified, then deduplicated and sorted. The
 * lists built by a scan replace the previous ones only once they are complete, and the replaced
 * objects are then recycled into the AccessPoint pool. saveEntities persists the entity list kept
 * from the latest scan, and getPasswordEntities returns the secured part of it, so both need a
 * prior scan to have any content.
 */
package com.obnelio.wifilib.database;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.LocationHolder;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.BaseAccessPoint;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;
import com.obnelio.wifilib.database.store.DaoSession;
import com.obnelio.wifilib.util.WifiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccessPointRepository {

	/**
	 * Null when the database session could not be opened; each use checks for that and falls back
	 * to a fresh entity or a null result.
	 */
	private APEntityDao entityDao;
	/**
	 * Entities from the latest successful scan, replaced as a whole list rather than edited, so a
	 * reader of the volatile field sees a complete list.
	 */
	private volatile List<APEntity> apEntities = new ArrayList<>();
	private volatile List<APEntity> passwordEntities = new ArrayList<>();
	/**
	 * Holds the strongest point per SSID. getAccessPoints hands out this same list, so a caller's
	 * reference is emptied by an empty scan and no longer matches the field after a refresh.
	 */
	private volatile List<AccessPoint> accessPoints = new ArrayList<>();
	private volatile List<AccessPoint> flaggedAccessPoints = new ArrayList<>();
	private Location location;
	/**
	 * Keys are strings supplied by the caller; classifyWifiType looks them up as the SSID followed
	 * directly by the BSSID.
	 */
	private Set<String> blockedSsids = new HashSet<>();

	public AccessPointRepository(Context context) {
		DaoSession store = DatabaseManager.getInstance(context)
				.getSession();
		if (store != null) {
			entityDao = store.getAPEntityDao();
		}
	}

	public List<AccessPoint> getAccessPoints() {
		return accessPoints;
	}

	/**
	 * Linear search of the deduplicated list; returns the first point matching both the SSID and
	 * the security code, or null.
	 */
	public AccessPoint findAccessPoint(String ssid, int security) {
		for (AccessPoint accessPoint : accessPoints) {
			if (accessPoint.getSsid().equals(ssid)
					&& accessPoint.getSecurity() == security) {
				return accessPoint;
			}
		}
		return null;
	}

	/**
	 * Ignores security; since the list holds one point per SSID, at most one point can match.
	 */
	public AccessPoint findBySsid(String ssid) {
		for (AccessPoint accessPoint : accessPoints) {
			if (accessPoint.getSsid().equals(ssid)) {
				return accessPoint;
			}
		}
		return null;
	}

	// Access points
	public void updateAccessPoints(List<ScanResult> results,
			List<WifiConfiguration> configuredNetworks) {
		// A null or empty scan clears the current point list in place but leaves the special list
		// and both entity lists from the previous scan untouched.
		if (results == null || results.size() == 0) {
			// if we don't have any results, no need to attempt to build/update objects
			accessPoints.clear();
		} else {
			refreshAccessPoints(results, configuredNetworks);
		}
	}

	private void refreshAccessPoints(List<ScanResult> scanResults,
			List<WifiConfiguration> configuredNetworks) {

		// first filter out any invalid scan results
		scanResults = filterScanResults(scanResults);

		try {
			List<APEntity> entities = new ArrayList<>();
			List<AccessPoint> accessPoints = new ArrayList<>();

			ArrayList<APEntity> passwordEntities = new ArrayList<>();
			// Read before the loop so toEntity stamps every entity with the same position; a null
			// location leaves the coordinates already stored on the row.
			location = LocationHolder.getLocation();

			for (ScanResult scanResult : scanResults) {
				APEntity apEntity = toEntity(scanResult);
				entities.add(apEntity);

				// Objects come from a pool, so reset clears state from an earlier use before the
				// entity's values are loaded.
				AccessPoint accessPoint = AccessPoint.obtain();
				accessPoint.reset();
				accessPoint.loadFromEntity(apEntity);
				// Configs are applied before classification, which reads the point's network id
				// and password state.
				applyConfigs(configuredNetworks, accessPoint);
				
				classifyWifiType(accessPoint);
				accessPoints.add(accessPoint);

				collectPasswordEntity(passwordEntities, accessPoint, apEntity);
			}

			// Special points are taken from the full list before deduplication, so one can appear
			// here even when a stronger point with the same SSID wins the main list.
			List<AccessPoint> special = filterFlagged(accessPoints);
			List<AccessPoint> uniqueAndScored = dedupeBySsid(accessPoints);
			java.util.Collections.sort(special);
			java.util.Collections.sort(uniqueAndScored);

			// Nothing is published until the loop has finished; an exception above leaves all
			// previous lists in place, because the catch only logs.
			this.passwordEntities = passwordEntities;
			this.apEntities = entities;

			// old AccessPoint objects from the previous scan can now be freed
			for (AccessPoint accessPoint : this.accessPoints) {
				accessPoint.recycle();
			}
			for (AccessPoint accessPoint : this.flaggedAccessPoints) {
				accessPoint.recycle();
			}
			// now we can assign the ones we just created
			this.accessPoints = uniqueAndScored;
			this.flaggedAccessPoints = special;
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void collectPasswordEntity(List<APEntity> passwordEntities,
			AccessPoint accessPoint, APEntity apEntity) {
		if (accessPoint.getSecurity() != 0) {
			passwordEntities.add(apEntity);
		}
	}

	/**
	 * Drops results with an unusable SSID or BSSID and ad-hoc networks, whose capabilities contain
	 * [IBSS]. The list passed in is itself shrunk and returned, so the caller's scan list loses
	 * the same entries.
	 */
	private List<ScanResult> filterScanResults(List<ScanResult> scanResults) {
		List<ScanResult> invalids = new ArrayList<ScanResult>();
		for (ScanResult scanResult : scanResults) {
			if (!WifiHelper.isValidSsid(scanResult.SSID)
					|| !WifiHelper.isValidBssid(scanResult.BSSID)
					|| scanResult.capabilities.contains("[IBSS]")) {
				invalids.add(scanResult);
			}
		}
		scanResults.removeAll(invalids);
		return scanResults;
	}
	/**
	 * Method to classify the AccessPoints.
	 */
	public void classifyWifiType(AccessPoint accessPoint) {
		if (accessPoint != null){
			// Open networks are typed by SSID and BSSID patterns checked in order; the first match
			// wins and OPEN_WIFI is the fallback.
			if ((accessPoint.getSecurity() == 0)) {
				if (accessPoint.getSsid().equalsIgnoreCase("HiVe-AirportFree")
						&& accessPoint.getBssid().contains("00:0d:67")) {
					accessPoint
							.setWifiType(ZoomyWifiConstant.WifiType.AIRPORT_WIFI);
				} else if ((accessPoint.getSsid().contains("HiVe-") && accessPoint
						.getSsid().contains("@wifi.id"))) {
					accessPoint
							.setWifiType(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI);
				} else if (accessPoint.getBssid().contains("c8:d0:19")) {
					accessPoint
							.setWifiType(ZoomyWifiConstant.WifiType.ZOOMY_WIFI);
				} else {
					accessPoint
							.setWifiType(ZoomyWifiConstant.WifiType.OPEN_WIFI);
				}
			} else {
				// A secured point gets DOWNLOAD_PASSWORD_WIFI when its password is valid and its
				// tag is 1; a point with a network id also gets it when its SSID+BSSID key is
				// blocked. Example: a saved network whose key went through addBlocked is typed
				// download even with an invalid password, while the same point without a network
				// id gets PASSWORD_WIFI.
				int apTag = accessPoint.getApTag();
				if (accessPoint.hasNetworkId()) {
					if (isBlocked(accessPoint.getSsid() + accessPoint.getBssid())) {
						accessPoint
								.setWifiType(ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI);
					} else if (accessPoint.isPasswordValid()
							&& apTag == 1) {
						accessPoint
								.setWifiType(ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI);
					} else {
						accessPoint
								.setWifiType(ZoomyWifiConstant.WifiType.PASSWORD_WIFI);
					}
				} else {
					if (accessPoint.isPasswordValid()
							&& apTag == 1) {
						accessPoint
								.setWifiType(ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI);
					} else {
						accessPoint
								.setWifiType(ZoomyWifiConstant.WifiType.PASSWORD_WIFI);
					}
				}
			}
								
		}
	}
	
	/**
	 * Starts from the stored row for this BSSID when one exists, so fields not set here keep their
	 * saved values. Security is coded 0 none, 1 WEP, 2 PSK, 3 EAP, and the PSK type is stored as
	 * its enum ordinal.
	 */
	private APEntity toEntity(ScanResult scanResult) {
		String bssid = scanResult.BSSID;
		APEntity apEntity = entityDao != null ? entityDao.load(bssid) : null;
		if (apEntity == null) {
			apEntity = new APEntity(bssid);
		}
		apEntity.setSSID(scanResult.SSID);
		apEntity.setRssi(scanResult.level);
		apEntity.setSecurity(WifiHelper.securityType(scanResult));
		apEntity.setPskType(WifiHelper.pskTypeOf(scanResult).ordinal());
		if (location != null) {
			apEntity.setLatitude(location.getLatitude());
			apEntity.setLongitude(location.getLongitude());
		}
		return apEntity;
	}

	/**
	 * Config SSIDs may carry surrounding quotes, so they are stripped before comparing; each
	 * matching config is applied in list order.
	 */
	private void applyConfigs(List<WifiConfiguration> configuredNetworks,
			BaseAccessPoint accessPoint) {
		if (configuredNetworks != null) {
			for (WifiConfiguration config : configuredNetworks) {

				if (accessPoint.getSsid().equals(
						WifiHelper.stripQuotes(config.SSID))) {
					accessPoint.updateFromConfig(config);
				}
			}
		}
	}

	private List<AccessPoint> filterFlagged(List<AccessPoint> accessPoints) {
		List<AccessPoint> special = new ArrayList<>();
		for (AccessPoint accessPoint : accessPoints) {
			if (accessPoint.isSpecialType()) {
				special.add(accessPoint);
			}
		}
		return special;
	}

	/**
	 * Groups points by SSID and keeps the one WifiManager.compareSignalLevel rates strongest; on a
	 * tie the earlier point stays. Example: two points named Cafe at -70 and -50 dBm keep the -50
	 * one. The output follows HashMap key order, so its order has no meaning until the caller
	 * sorts it.
	 */
	private List<AccessPoint> dedupeBySsid(List<AccessPoint> accessPoints) {
		ListMultiMap<String, AccessPoint> map = new ListMultiMap<>();
		for (AccessPoint accessPoint : accessPoints) {
			map.add(accessPoint.getSsid(), accessPoint);
		}

		Set<String> keys = map.getKeys();
		List<AccessPoint> uniqueAndScored = new ArrayList<>(keys.size());
		for (String ssid : keys) {
			List<AccessPoint> samePoints = map.getValues(ssid);
			AccessPoint bestForSsid = samePoints.get(0);
			for (AccessPoint point : samePoints) {
				if (WifiManager.compareSignalLevel(bestForSsid.getRssi(),
						point.getRssi()) < 0) {
					bestForSsid = point;
				}
			}
			uniqueAndScored.add(bestForSsid);
		}
		return uniqueAndScored;
	}

	/**
	 * Each key maps to a list kept in insertion order, created on the first add for that key.
	 */
	private static class ListMultiMap<K, V> {

		final HashMap<K, List<V>> map = new HashMap<>();

		List<V> getValues(K key) {
			List<V> values = map.get(key);
			// A missing key gives an immutable empty list rather than null.
			return values == null ? Collections.<V> emptyList() : values;
		}

		Set<K> getKeys() {
			return map.keySet();
		}

		void add(K key, V value) {
			List<V> values = map.get(key);
			if (values == null) {
				values = new ArrayList<>(3);
				map.put(key, values);
			}
			values.add(value);
		}
	}

	public void addBlocked(String wifiKey) {
		blockedSsids.add(wifiKey);
	}

	public boolean isBlocked(String wifiKey) {
		return blockedSsids.contains(wifiKey);
	}

	public void removeBlocked(String wifiKey) {
		if (isBlocked(wifiKey)) {
			blockedSsids.remove(wifiKey);
		}
	}

	/**
	 * Writes the latest scan's entities in one transaction, replacing rows with the same key; does
	 * nothing without a DAO.
	 */
	public void saveEntities() {
		if (apEntities != null && entityDao != null) {
			entityDao.insertOrReplaceInTx(apEntities);
		}
	}

	/**
	 * Returns null when the DAO is unavailable as well as when no row exists for the BSSID.
	 */
	public APEntity loadEntity(String bssid) {
		return entityDao == null ? null : entityDao.load(bssid);
	}

	/**
	 * Includes points that share an SSID, since these entities are collected before deduplication.
	 */
	public List<APEntity> getPasswordEntities() {
		return passwordEntities;
	}
}
