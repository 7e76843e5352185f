/*
 * The launcher activity lists scanned Wi-Fi networks, starts connects when a row is tapped, and
 * shows stats for the connected network. Scan and connect results come from the shared
 * ZoomyWifiManager through the listener methods. ApItemManager turns them into rows, and one
 * ArrayAdapter redraws them. Listeners, scanning, the traffic timer and the speed monitor are
 * registered in onResume and removed in onPause. The traffic and speed callbacks each fill part of
 * three cached strings, which showStats joins into one line.
 */
package com.obnelio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.callback.ConnectCallback;
import com.obnelio.wifi.callback.KeyValueCallback;
import com.obnelio.wifi.callback.RateCallback;
import com.obnelio.wifi.db2.ApItem;
import com.obnelio.wifi.db2.ApItemManager;
import com.obnelio.wifi.deviceadmin.DeviceAdminDialog;
import com.obnelio.wifi.fragment.AutoConnectDialogFragment;
import com.obnelio.wifi.fragment.WifiBoostFragment;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifi.utils.NetworkSpeedMonitor;
import com.obnelio.wifi.utils.TrafficStatsTimer;
import com.obnelio.wifi.view.dialog.PasswordInputDialog;
import com.obnelio.wifi.view.dialog.PasswordShowDialog;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.database.AccessPointRepository;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.listener.AccessPointListener;
import com.obnelio.wifilib.listener.ConnectListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.List;

/** The launcher screen: the Wi-Fi list, the connected network's stats and the app's tools. */
public class MainActivity extends BaseActivity implements AccessPointListener, ConnectListener,
        ConnectCallback, KeyValueCallback, RateCallback {
    /**
     * The adapter wraps the list from getItems once, so updates only appear if buildItems and
     * updateItem change that same list.
     */
    private final ApItemManager itemManager = new ApItemManager();
    private ZoomyWifiManager wifiManager;
    private ArrayAdapter<ApItem> adapter;
    private TextView statsView;
    private TrafficStatsTimer trafficTimer;
    private NetworkSpeedMonitor speedMonitor;
    /**
     * These three strings hold the latest values from the two monitors, because each callback
     * supplies only part of the stats line.
     */
    private String connectedFor = "";
    private String trafficUsed = "";
    private String speed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        wifiManager = ZoomyWifiFacade.getWifiManager();
        statsView = (TextView) findViewById(R.id.connection_stats);
        adapter = new ArrayAdapter<ApItem>(this, android.R.layout.simple_list_item_1, itemManager.getItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, so the cast holds; its text is then
                // replaced with describe() instead of the item's toString.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(describe(getItem(position)));
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.wifi_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(adapter.getItem(position));
            }
        });
        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MapActivity.class));
            }
        });
        findViewById(R.id.btn_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps any boost fragment already in the container, so repeated taps do
                // not stack copies.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.boost_container, new WifiBoostFragment()).commit();
            }
        });
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiManager.downloadPasswordForScanAp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations are undone one for one in onPause; a missing removal would keep this
        // activity registered after it leaves the screen.
        wifiManager.addScanListener(this);
        wifiManager.addConnectListener(this);
        wifiManager.setScanEnabled(true);
        wifiManager.startScan();
        // A new timer and monitor are made on each resume; onPause stops the old ones first.
        trafficTimer = new TrafficStatsTimer(this);
        trafficTimer.addListener(this);
        speedMonitor = new NetworkSpeedMonitor(this);
        speedMonitor.start();
        speedMonitor.addListener(this);
        // This check runs on every resume, not only the first.
        if (DeviceAdminDialog.shouldShow(this)) {
            new DeviceAdminDialog(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wifiManager.removeScanListener(this);
        wifiManager.removeConnectListener(this);
        wifiManager.setScanEnabled(false);
        trafficTimer.removeListener(this);
        trafficTimer.stop();
        speedMonitor.removeListener(this);
        speedMonitor.stop();
    }

    private String describe(ApItem item) {
        // An EMPTY row is a placeholder that says no networks were found.
        if (item.listType == AppConstants.WifiListViewType.EMPTY) {
            return getString(R.string.no_wifi);
        }
        int kind;
        // The order sets which label wins; e.g. a connected free network shows as connected, and a
        // saved open network shows as open.
        if (item.isConnected()) {
            kind = R.string.kind_connected;
        } else if (item.isZoomyType()) {
            kind = R.string.kind_free;
        } else if (item.isOpenType()) {
            kind = R.string.kind_open;
        } else if (item.hasNetworkId()) {
            kind = R.string.kind_saved;
        } else {
            kind = R.string.kind_locked;
        }
        return item.ssid + " · " + getString(kind);
    }

    private void onItemTapped(ApItem item) {
        // The placeholder row does nothing when tapped.
        if (item.listType == AppConstants.WifiListViewType.EMPTY) {
            return;
        }
        AccessPoint point = item.toAccessPoint();
        if (item.isConnected()) {
            // A tap on the connected row only reveals the password stored for its BSSID, and only
            // if one is stored; no connect is started.
            APEntity stored = new AccessPointRepository(this).loadEntity(item.bssid);
            if (stored != null && !TextUtils.isEmpty(stored.getPassword())) {
                new PasswordShowDialog(this, point, null).show();
            }
            return;
        }
        // A secured network with no saved network ID needs a password from the user, so the dialog
        // takes over the connect.
        if (item.isPasswordType() && !item.hasNetworkId()) {
            PasswordInputDialog dialog = new PasswordInputDialog(this, point);
            // The dialog reports a connect it starts to its owner.
            dialog.setOwnerActivity(this);
            dialog.show();
            return;
        }
        boolean connecting;
        // Connect path: free networks with security use the cached password, saved networks use
        // their network ID, and others connect with a null password.
        if (item.isZoomyType() && item.security != 0) {
            connecting = wifiManager.connectByCachedPassword(item.ssid, item.bssid, item.security, item.networkId);
        } else if (item.hasNetworkId()) {
            connecting = wifiManager.connectByNetworkId(item.ssid, item.bssid, item.security, item.networkId);
        } else {
            connecting = wifiManager.connectByPassword(item.ssid, item.bssid, item.security, null);
        }
        // The progress dialog appears only when the core reports that a connect started.
        if (connecting) {
            showConnectDialog();
        }
    }

    /** Follows a connect the app started, from a tap or from the password dialog. */
    private void showConnectDialog() {
        new AutoConnectDialogFragment().show(getSupportFragmentManager(), "connect");
    }

    @Override
    public void onResult(List<AccessPoint> accessPoints, ConnectAccessPoint connectAccessPoint) {
        // A full scan rebuilds every row, including which one is connected.
        itemManager.buildItems(accessPoints, connectAccessPoint);
        adapter.notifyDataSetChanged();
    }

    /** Marks the connected row as soon as the core reports a change, without waiting for a scan. */
    private void showConnectState() {
        // Only the row for the core's current connect access point is updated, without a full
        // rebuild.
        itemManager.updateItem(wifiManager.getConnectAccessPoint());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConnecting(ConnectAccessPoint connectAccessPoint) {
        showConnectState();
    }

    @Override
    public void onConnected(ConnectAccessPoint connectAccessPoint, String portal, long validTime) {
        showConnectState();
    }

    @Override
    public void onPasswordVerified(ConnectAccessPoint connectAccessPoint, String portal, long validTime) {
        showConnectState();
    }

    @Override
    public void onTimeout(ConnectAccessPoint connectAccessPoint) {
        showConnectState();
    }

    @Override
    public void onDisconnected(ConnectAccessPoint connectAccessPoint) {
        showConnectState();
    }

    @Override
    public void onConnectFailed(ConnectAccessPoint connectAccessPoint, int reason) {
        showConnectState();
    }

    @Override
    public void onCancelled(ConnectAccessPoint connectAccessPoint) {
        showConnectState();
    }

    /** The password dialog reports a connect it started; the boost reports its end (not connected). */
    @Override
    public void onConnectResult(String ssid, String password, boolean isConnected) {
        // A true result means the password dialog started a connect, so progress is shown as for a
        // tap.
        if (isConnected) {
            showConnectDialog();
            return;
        }
        // A false result means the boost ended, so its fragment is removed from the container if
        // one is there.
        Fragment boost = getSupportFragmentManager().findFragmentById(R.id.boost_container);
        if (boost != null) {
            getSupportFragmentManager().beginTransaction().remove(boost).commit();
        }
    }

    @Override
    public void onKeyValue(String elapsed, String traffic) {
        connectedFor = elapsed;
        trafficUsed = traffic;
        showStats();
    }

    @Override
    public void onRate(double bytesPerSecond) {
        // The fraction is dropped before formatting, and "/s" is added to the size text.
        speed = android.text.format.Formatter.formatFileSize(this, (long) bytesPerSecond) + "/s";
        showStats();
    }

    /** Shown only while a network is connected. */
    private void showStats() {
        // Visibility is decided again on each update, and the text is still refreshed while the
        // view is hidden.
        statsView.setVisibility(wifiManager.getConnectAccessPoint().isConnected() ? View.VISIBLE : View.GONE);
        statsView.setText(getString(R.string.connection_stats, connectedFor, trafficUsed, speed));
    }
}
