/*
 * Wraps the Android WifiManager, fetched from the context at construction, to add, update, remove,
 * connect to and query saved Wi-Fi networks. Each operation goes through the one wifiManager
 * field. findNetworkId maps an SSID to a saved network id: addNetwork uses it to choose between
 * updating and adding, and removeNetworkBySsid uses it to pick the id to delete. Changing methods
 * report their outcome to an optional TextListener, where null skips the callbacks, and also
 * return an id or a boolean and log through Logger.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.listener.TextListener;
import com.obnelio.wifilib.util.WifiHelper;

import java.util.List;

public class WifiNetworkManager {

    /** Wifi Manager. */
    public WifiManager wifiManager;

    /** Context. */
    private final Context context;

    // 构造
    public WifiNetworkManager(final Context context) {
        this.context = context;

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    // 获取连接信息
    public WifiInfo getConnectionInfo() {
        // While the radio is off, callers get null rather than a WifiInfo, so each caller must
        // check for null.
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    // 获取已配置网络
    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    // 获取扫描结果
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * Returns the id WifiManager assigned, or -1 when the security code is unsupported, when every
     * add or update attempt fails, or when an exception is thrown before any id was obtained.
     */
    public int addNetwork(final TextListener listener, final String ssid, final String preSharedKey,
            final int security) {
        // WifiConfiguration expects a plain-text SSID inside double quotes; the same quoted form
        // is used for the lookup and for listener messages.
        final String quotedSsid = WifiHelper.addQuotes(ssid);

        int networkId = -1;
        WifiConfiguration wifi = new WifiConfiguration();
        wifi.SSID = quotedSsid;
        wifi.status = WifiConfiguration.Status.ENABLED;
        // findNetworkId gives -1 when no saved entry matches, and that value steers the branch
        // choice below.
        wifi.networkId = findNetworkId(quotedSsid);

        // One above the highest saved priority makes this network the preferred one; for example,
        // a maximum of 99999 gives 100000, which exceeds the cap, so the value from
        // resetPriorities is used instead.
        int priority = WifiHelper.maxPriority(wifiManager) + 1;
        if (priority > 99999) {
            priority = WifiHelper.resetPriorities(wifiManager);
        }
        wifi.priority = priority;

        try {
            // 2: WPA-PSK, 1: WEP, 0: open
            if (2 == security) {
                if (!TextUtils.isEmpty(preSharedKey)) {
                    // A 64-digit hex string is a raw key and is stored as is; any other key is a
                    // passphrase and is quoted, so abc12345 becomes "abc12345". A null or empty
                    // key leaves the field unset.
                    if (preSharedKey.matches("[0-9A-Fa-f]{64}")) {
                        wifi.preSharedKey = preSharedKey;
                    } else {
                        wifi.preSharedKey = WifiHelper.addQuotes(preSharedKey);
                    }
                }
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else if (1 == security) {
                // WEP is set up as no key management, with both open and shared authentication
                // allowed.
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifi.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                if (!TextUtils.isEmpty(preSharedKey)) {
                    if (isValidWepKey(preSharedKey)) {
                        wifi.wepKeys[0] = preSharedKey;
                    } else {
                        wifi.wepKeys[0] = WifiHelper.addQuotes(preSharedKey);
                    }
                }
                wifi.wepTxKeyIndex = 0;
            } else if (0 == security) {
                wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                // An unknown code returns -1 before the saved list is touched, so
                // saveConfiguration is not reached.
                Logger.info("csc", "Wifi Authentication Type Not Supported.");
                if (null != listener) {
                    listener.onFailure("Wifi Authentication Type Not Supported: " + security);
                }
                return networkId;
            }
            Logger.info("csc", "WifiWizard: addNetwork: " + wifi);

            if (wifi.networkId == -1) {
                Logger.info("csc", "addNetwork");
                networkId = wifiManager.addNetwork(wifi);

                if (networkId != -1) {
                    // network wasn't previously added.
                    if (null != listener) {
                        listener.onSuccess(quotedSsid + " successfully added.");
                    }
                } else {
                    // If the first add returned -1, the same config is added once more, and this
                    // second result decides success or failure.
                    networkId = wifiManager.addNetwork(wifi);
                    if (networkId != -1) {
                        if (null != listener) {
                            listener.onSuccess(quotedSsid + " successfully updated.");
                        }
                    } else if (networkId == -1) {
                        if (null != listener) {
                            listener.onFailure(quotedSsid + " failly updated.");
                        }
                    }
                }
            } else {
                Logger.info("csc", "wifi.networkId" + wifi.networkId);
                // updateNetwork returns the network id on success and -1 on failure.
                networkId = wifiManager.updateNetwork(wifi);
                Logger.info("csc", "updateNetwork");

                if (networkId != -1) {
                    if (null != listener) {
                        listener.onSuccess(quotedSsid + " successfully updated.");
                    }
                } else {
                    // update failed, add it as a new network
                    wifi.networkId = -1;
                    networkId = wifiManager.addNetwork(wifi);
                    if (networkId != -1) {
                        if (null != listener) {
                            listener.onSuccess(quotedSsid + " successfully updated.");
                        }
                    } else if (networkId == -1) {
                        // A second add attempt; only this last result can produce the failure
                        // message.
                        networkId = wifiManager.addNetwork(wifi);
                        if (null != listener) {
                            if (networkId != -1) {
                                listener.onSuccess(quotedSsid + " successfully updated.");
                            } else {
                                listener.onFailure(quotedSsid + " failly updated.");
                            }
                        }
                    }
                }
            }
            // Runs after either branch, even when every attempt returned -1; its result is not
            // checked.
            wifiManager.saveConfiguration();
        } catch (final Exception e) {
            if (null != listener) {
                listener.onFailure(e.getMessage());
            }
            Logger.error(e.getMessage());
        }

        return networkId;
    }

    /**
     * The SSID is quoted before lookup, so it matches the stored form. An unsaved SSID resolves to
     * -1, and removeNetworkById's id check then decides the outcome.
     */
    public boolean removeNetworkBySsid(final TextListener textListener, final String rawSsid) {
        boolean result = false;
        if (!WifiHelper.isValidSsid(rawSsid)) {
            if (null != textListener) {
                textListener.onFailure("WifiWizard: removeNetwork data invalid");
            }
            Logger.info("csc", "WifiWizard: removeNetwork data invalid");
        } else {
            try {
                result = removeNetworkById(textListener, findNetworkId(WifiHelper.addQuotes(rawSsid)));
            } catch (Exception e) {
                if (null != textListener) {
                    textListener.onFailure(e.getMessage());
                }
                Logger.info("csc", e.getMessage());
            }
        }

        return result;
    }

    /**
     * Disables, removes and then saves, in that order, and returns true only when removeNetwork
     * succeeded. It returns false for an invalid id or an exception.
     */
    public boolean removeNetworkById(final TextListener textListener, int networkId) {
        boolean result = false;

        if (!WifiHelper.isValidNetworkId(networkId)) {
            if (null != textListener) {
                textListener.onFailure("WifiWizard: removeNetwork data invalid");
            }
            Logger.info("csc", "WifiWizard: removeNetwork data invalid");
        } else {
            try {
                // The removal's result is reported and returned; the other two are only logged.
                boolean disabled = wifiManager.disableNetwork(networkId);
                boolean removed = wifiManager.removeNetwork(networkId);
                boolean saved = wifiManager.saveConfiguration();
                Logger.info("csc", "WifiWizard: disableResult:" + disabled + ",removeResult:" + removed + ",saveResult:" + saved);

                Logger.info("csc", "WifiWizard: network removed. " + networkId);
                if (null != textListener) {
                    if (removed) {
                        textListener.onSuccess("Network removed." + networkId);
                    } else {
                        textListener.onFailure("WifiWizard: removeNetwork failed " + networkId);
                    }
                }
                result = removed;
            } catch (Exception e) {
                if (null != textListener) {
                    textListener.onFailure(e.getMessage());
                }
                Logger.error(e.getMessage());
            }
        }

        return result;
    }

    /**
     * The return value and the success callback depend only on the id check at the top. The enable
     * call passes true so that other networks are disabled while this one connects.
     */
    public boolean connectNetwork(final TextListener listener, final int networkId) {
        boolean result = true;
        if (!WifiHelper.isValidNetworkId(networkId)) {
            result = false;
            if (null != listener) {
                listener.onFailure("WifiWizard: connectNetwork invalid data");
            }
            Logger.info("WifiWizard: connectNetwork invalid data.");
        } else {
            wifiManager.disableNetwork(networkId);
            wifiManager.enableNetwork(networkId, true);
            if (null != listener) {
                listener.onSuccess("Network " + networkId + " connected!");
            }
        }
        return result;
    }

    /**
     * Mirrors the boolean from WifiManager.setWifiEnabled; on success the listener receives the
     * text "true".
     */
    public boolean setWifiEnabled(final TextListener listener, final boolean wifiEnabled) {
        boolean result = false;
        if (wifiManager.setWifiEnabled(wifiEnabled)) {
            if (null != listener) {
                listener.onSuccess("true");
            }
            result = true;
        } else if (null != listener) {
            listener.onFailure("setWifiEnabled fail");
        }
        return result;
    }

    public int getCurrentNetworkId() {
        final WifiInfo info = getConnectionInfo();
        // -1, no network, is returned when Wi-Fi is off, since getConnectionInfo returns null then.
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * Scans every saved network without stopping early, so if two entries match, the later one's
     * id wins. A null list or no match yields -1.
     */
    public int findNetworkId(final String ssid) {
        int netId = -1;
        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList != null) {
            for (WifiConfiguration config : wifiList) {
                if (WifiHelper.isSameSsid(ssid, config.SSID)) {
                    netId = config.networkId;
                }
            }
        }
        return netId;
    }

    /**
     * Accepts only keys of 10, 26 or 58 hex digits; for example, 0123456789 passes, while
     * 012345678G fails at G. Null also returns false.
     */
    public static boolean isValidWepKey(final String wepKey) {
        if (wepKey == null) {
            return false;
        }
        final int len = wepKey.length();

        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            final char c = wepKey.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') ||
                    (c >= 'A' && c <= 'F')) {
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * Disables the current network first, so it is no longer a candidate for automatic association
     * after the disconnect. When Wi-Fi is off, getCurrentNetworkId supplies -1.
     */
    public void disconnectNetwork() {
        int networkId = getCurrentNetworkId();
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    /**
     * Returns one of WifiManager's WIFI_STATE_* constants unchanged.
     */
    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
}
