/*
 * Keeps one process-wide controller between Android's Wi-Fi system broadcasts, a local
 * access-point store and a cloud password service. System broadcasts arrive at the registered
 * receiver and drive handlers for radio state, network state, scan results and supplicant state.
 * Each handler updates the single shared connectingAp record and reports to weakly held listeners
 * on the main looper. The public connect methods add or reuse a network configuration and arm a
 * 20-second timeout. They also record the tried password in pendingConnections, so that a later
 * connectivity check or authentication error can mark that password as working or failed upstream.
 */
package com.obnelio.wifilib.wificore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.common.util.Prefs;
import com.obnelio.common.util.ThreadUtils;
import com.obnelio.wifilib.WifiEventHolder;
import com.obnelio.wifilib.WifiEventPoster;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiConstant.Keys;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ApTestInfo;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.cloud.ApSyncManager;
import com.obnelio.wifilib.cloud.HttpClient;
import com.obnelio.wifilib.cloud.ResultCallback;
import com.obnelio.wifilib.cloud.UsageReporter;
import com.obnelio.wifilib.database.AccessPointRepository;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.listener.AccessPointListener;
import com.obnelio.wifilib.listener.ConnectListener;
import com.obnelio.wifilib.listener.MessageListener;
import com.obnelio.wifilib.listener.StatusListener;
import com.obnelio.wifilib.listener.TaskListener;
import com.obnelio.wifilib.util.TrafficRecorder;
import com.obnelio.wifilib.util.WifiHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Obtained only through getInstance; its constructor registers a broadcast receiver that is never
 * unregistered here, so the object lives as long as the process does.
 */
public class ZoomyWifiManager {
    private final Context context;
    private final WifiNetworkManager networkManager;
    private ScanRetryHandler scanRetryHandler;
    private ConnectivityChecker connectivityChecker;
    /**
     * Mirrors NetworkInfo.isConnected from the last network-state broadcast. While true,
     * supplicant events are ignored, and onWifiConnected runs only when this flips from false to
     * true.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Set by beginSearch to the current SSID concatenated with the BSSID, and cleared to an empty
     * string by resetConnectState.
     */
    private String connectKey;
    /**
     * One mutable instance that is reset and refilled in place and handed directly to listeners. A
     * listener that keeps the reference will see later changes, so handleAuthenticationFailure
     * sends a copy before it calls reset.
     */
    private ConnectAccessPoint connectingAp = new ConnectAccessPoint();
    private static ZoomyWifiManager instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler handler = new Handler();
    private Handler callbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by beginSearch and cleared by resetConnectState.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * Scan-result broadcasts are processed only while this is true. startScan sets it and stopScan
     * clears it, so scans started by the system or by other apps are ignored.
     */
    private AtomicBoolean scanByApp = new AtomicBoolean(false);
    /**
     * Guards downloadPasswordForScanAp against overlapping uploads. It is set before the request
     * and cleared in both callbacks.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Together with failedConnectCount, this counts consecutive check failures on one SSID,
     * compared without regard to case. See updateConnectFailedInfo.
     */
    private String lastFailedSsid = "";
    private int failedConnectCount;
    /**
     * Holds the last network DetailedState so that repeated broadcasts with the same detailed
     * state are dropped early.
     */
    private NetworkInfo.DetailedState lastDetailedState;

    //遍历将要连接的wifi，需要试出密码的wifi和发送给分享出密码的wifi的池
    private HashMap<String, PendingConnection> pendingConnections = new HashMap<String, PendingConnection>();
    private ApSyncManager passwordManager;
    /**
     * Field initializers, including wifiReceiver, run before this body. Registering last means
     * every collaborator, apStore included, exists before the first broadcast can reach a handler.
     */
    private ZoomyWifiManager(Context context) {
        this.context = context;
        networkManager = new WifiNetworkManager(context);
        scanRetryHandler = new ScanRetryHandler(context);
        connectivityChecker = new ConnectivityChecker();
        apStore = new AccessPointRepository(context);
        passwordManager = new ApSyncManager(context);
        registerWifiReceiver();
    }


    /**
     * Double-checked creation. Only the context passed on the very first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static ZoomyWifiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ZoomyWifiManager.class) {
                if (instance == null) {
                    instance = new ZoomyWifiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * device event
     */
    private void registerWifiReceiver() {
        // These four actions match the four branches in wifiReceiver.onReceive. Any other action
        // is never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Runs on the main thread for a receiver registered without a handler, so the handlers it
     * calls share state with the main-thread callbacks without locking.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra falls back to WIFI_STATE_UNKNOWN, which reaches the default
                // branch of handleWifiStateChanged and stops scanning.
                handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                handleNetworkStateChanged(intent);
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                handleScanResults();
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // Supplicant progress is only reported while no network is connected. Once
                // connected, connection state comes from NETWORK_STATE_CHANGED alone.
                if (!connected.get()) {
                    handleSupplicantStateChanged(intent);
                }
            }
        }
    };

    protected void handleSupplicantStateChanged(Intent intent) {
        // The supplicant error defaults to -1 when absent, so only an explicit
        // ERROR_AUTHENTICATING leads to the failure path below.
        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        android.net.NetworkInfo.DetailedState dState = WifiInfo.getDetailedStateOf(state);
        // The check result argument is null here, so only the detailed state changes. Listeners
        // then get a Connecting event on every supplicant step.
        connectingAp.updateStates(dState, null);
        notifyConnectEvent(ConnectingEvent.Connecting, connectingAp, 0);
        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
            Logger.error("Received authentication error event.");
            // The current connection info is passed because the failure handler acts only when its
            // supplicant state is already DISCONNECTED.
            handleAuthenticationFailure(networkManager.getConnectionInfo());
        }
    }

    /**
     * 状态改变
     */
    private void handleWifiStateChanged(int state) {
        // DISABLING, DISABLED and ENABLING are only logged. ENABLED starts an app-triggered scan.
        // Any other value, such as WIFI_STATE_UNKNOWN, stops scanning. Every state is still posted
        // after the switch.
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_ENABLING:
                Logger.info("wifi state enabling");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                Logger.info("wifi state scan");
                startScan();
                break;
            default:
                Logger.info("wifi state pause");
                stopScan();
                break;
        }
        // onEventMainThread below consumes WifiEventHolder.StateEvent objects carrying these same
        // WifiManager state constants.
        WifiEventPoster.postState(state);
        Logger.info("handleWifiStateChanged:" + state);
    }

    /**
     * 状态改变
     */
    private void handleNetworkStateChanged(Intent intent) {
        Logger.info("handleNetworkStateChanged");
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // For Wi-Fi, extra info carries the SSID, possibly quoted, which is why it is stripped
        // before comparison.
        String ssid = networkInfo.getExtraInfo();
        android.net.NetworkInfo.State state = networkInfo.getState();
        android.net.NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
        Logger.info("csc","handleNetworkStateChanged");
        // Duplicate broadcasts with an unchanged detailed state return here. Because of that,
        // connected is not refreshed for them either.
        if (lastDetailedState == detailedState) {
            Logger.info("csc","handleNetworkStateChanged return");
            return;
        } else {
            Logger.info("csc","ssid:"+ssid+" ,state:"+state+",detailedState:"+detailedState);
            lastDetailedState = detailedState;
        }
        if (WifiHelper.isSameSsid(WifiHelper.stripQuotes(ssid), this.connectingAp.getSsid())) {
            // A verified SUCCESS is kept while the link stays CONNECTED or CONNECTING. Otherwise a
            // null result is passed, and a later state such as DISCONNECTING is recorded without
            // re-asserting success.
            if (this.connectingAp.getApCheckResult() == ZoomyWifiConstant.APCheckResult.SUCCESS && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                this.connectingAp.updateStates(detailedState, ZoomyWifiConstant.APCheckResult.SUCCESS);
            } else {
                this.connectingAp.updateStates(detailedState, null);
            }
            notifyConnectEvent(ConnectingEvent.Connecting, this.connectingAp, 0);
        } else {
            // The broadcast concerns a different network than connectingAp. A stored access point
            // is adopted only if connectingAp has no valid identity yet; otherwise a CONNECTED
            // broadcast resets the record.
            if (WifiHelper.isValidSsid(ssid)) {
                AccessPoint ap = apStore.findBySsid(WifiHelper.stripQuotes(ssid));
                if (ap != null && !this.connectingAp.hasValidIdentity()) {
                    this.connectingAp.copyAccessPoint(ap);
                } else if (android.net.NetworkInfo.State.CONNECTED == state) {
                    this.connectingAp.reset();
                }
                if (this.connectingAp.hasValidIdentity()) {
                    this.connectingAp.updateStates(detailedState, null);
                    notifyConnectEvent(ConnectingEvent.Connecting, this.connectingAp, 0);
                }
            }
        }
        // These run for every non-duplicate broadcast, whether or not it matched connectingAp.
        if (android.net.NetworkInfo.State.DISCONNECTED == state) {
            onWifiDisconnected();
        } else if (android.net.NetworkInfo.State.CONNECTED == state) {
            if (!connected.get()) {
                onWifiConnected();
            }
        }
        // Updated only after the branch above, so the !connected test sees the previous value and
        // onWifiConnected fires once per transition.
        connected.set(networkInfo.isConnected());
    }

    private void handleScanResults() {
        Logger.info("handleScanResultsAvailable");
        if (!scanByApp.get()) {
            Logger.info("not triggered by app");
            return;
        }
        // Scan results are read on the receiver thread. Storing, notifying and saving then happen
        // in the posted runnable.
        final List<ScanResult> scanResults = networkManager.getScanResults();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //save scan time
                Prefs.putLong(Keys.lastGetWifiListTime, System.currentTimeMillis());

                List<WifiConfiguration> wifiConfigurations = networkManager.getConfiguredNetworks();
                // Merges the fresh scan with saved configurations before listeners are notified,
                // so they receive the merged list.
                apStore.updateAccessPoints(scanResults, wifiConfigurations);
                //send call back
                Logger.info("send call back");
                notifyScanResults(apStore.getAccessPoints());

                apStore.saveEntities();

                // After a scan, stored data is copied onto a connection the app did not start,
                // such as one the user made in system settings, so it gains the stored details.
                AccessPoint ap = apStore.findBySsid(connectingAp.getSsid());
                if (ap != null && connectingAp.isConnected() && !connectingAp.isConnectByApp()) {
                    connectingAp.copyAccessPoint(ap);
                }
            }
        });
    }

    private void handleAuthenticationFailure(WifiInfo info) {
        //密码错误，删除密码，删除配置,判断是否是连接成功后发送的状态，防止断开
        if (info == null) {
            return;
        }
        // An authentication error is treated as final only once the supplicant has dropped to
        // DISCONNECTED. Earlier states are only logged.
        if (info.getSupplicantState() != SupplicantState.DISCONNECTED) {
            Logger.debug("如果是这个热点验证错误了，SupplicantState == DISCONNECTED");
        } else {
            Logger.debug("onWifiAuthenticationFailure " + info.toString());
            Logger.debug("onWifiAuthenticationFailure " + connectingAp.toString());

            //被确认为验证错误了
            String ssid = WifiHelper.stripQuotes(info.getSSID());
            String bssid = info.getBSSID();
            String lastSharedBssid = Prefs.getString("Wifi_Share_Bssid", "");
            // Clears the remembered shared BSSID when it is the network that just failed.
            if (lastSharedBssid.equals(bssid)) Prefs.putString("Wifi_Share_Bssid", "");
            // The pending password is removed even when the BSSID is invalid, so a later success
            // cannot mark this password as working.
            PendingConnection pending = pendingConnections.remove(ssid);
            if (WifiHelper.isValidBssid(bssid)) {
                //尝试过密码连接，但是验证错误，标记密码错误
                APEntity entity = apStore.loadEntity(connectingAp.getBssid());
                if (entity != null) {
                    if (pending != null && pending.password != null) {
                        passwordManager.modifyPasswordOrValid(entity.getBSSID(), entity.getSSID(), pending.password, 0, 1);
                    }
                }
            }
            // For a network whose password was downloaded, status 0 is sent; the success path in
            // handleCheckResult sends 2.
            if (connectingAp.getWifiType() == ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI) {
                //如果是分享的密码wifi密码错误
                passwordManager.updateConnectStatus(connectingAp.getBssid(), 0);
            }
            //update wifi info
            updateConnectInfo(info);
            //notify
            ConnectAccessPoint failedAp = new ConnectAccessPoint();
            failedAp.copyAccessPoint(connectingAp);
            notifyConnectEvent(ConnectingEvent.AuthenticationFailure, failedAp, 0);

            // Only app-started connections have their configuration forgotten and their record
            // reset. A user's own failed attempt keeps its configuration.
            if (connectingAp.isConnectByApp()) {
                //app尝试连接的
                if (forgetNetwork(ssid, bssid)) {
                    Logger.info(ssid + " 密码错误，且删除配置成功");
                    // Key format is SSID followed by BSSID, for example "Lab" and "B1" give
                    // "LabB1", matching addBlocked elsewhere in this class.
                    apStore.removeBlocked(ssid + bssid);
                } else {
                    Logger.info(ssid + " 密码错误，但删除配置失败了");
                }
                connectingAp.reset();
                notifyConnectEvent(ConnectingEvent.Disconnected, failedAp, 0);
            }
        }
    }

    /**
     * wifi 连接断开
     */
    private void onWifiDisconnected() {
        Logger.debug("csc","onWifiDisconnected");
        // Sent for every disconnect, even when connectingAp holds no network.
        notifyConnectEvent(ConnectingEvent.Disconnected, connectingAp, 0);
        // Traffic is recorded with type 1 only for an app-started connection of a special type
        // that had reached the connected state.
        if (connectingAp.hasValidIdentity() && connectingAp.isConnectByApp() && connectingAp.isSpecialType() && connectingAp.isConnected()) {
            connectingAp.reset();
            new TrafficRecorder(context).recordTraffic(1, Prefs.getInt(Keys.wifiUid, 100));
            Prefs.putString(Keys.freeWifiInnerAdPage, "http://ads.example/ad_count/getAd.php");
        }
    }

    private void onWifiConnected() {
        Logger.info("onWifiConnected");
        WifiInfo info = networkManager.getConnectionInfo();
        // Returns quietly when the info does not describe a live connection, so no event is sent.
        if (!WifiHelper.isConnectedInfo(info))
            return;
        String ssid = WifiHelper.stripQuotes(info.getSSID());
        String bssid = info.getBSSID();

        // Sent before the SUCCESS check below, so listeners hear ConnectedNotChecked even when the
        // network is already verified.
        notifyConnectEvent(ConnectingEvent.ConnectedNotChecked, connectingAp, 0);
        // A network already verified for this SSID is not checked again.
        if (WifiHelper.isSameSsid(ssid, connectingAp.getSsid())
                && connectingAp.getApCheckResult() == ZoomyWifiConstant.APCheckResult.SUCCESS) {
            return;
        }

        Logger.debug("onWifiConnected " + ssid + "," + bssid);
        //update info
        updateConnectInfo(info);
        connectingAp.updateStates(NetworkInfo.DetailedState.CONNECTED, null);
        connectingAp.setConnectTime(System.currentTimeMillis());
        // Total received plus sent bytes at connect time, used as a baseline for later traffic
        // counting.
        connectingAp.setConnectTraffic(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());

        //self processing
        if (connectingAp.getWifiType().equals(ZoomyWifiConstant.WifiType.ZOOMY_WIFI)) {
            Logger.info("zoomy wifi");
            checkWifiHttpResult();
        } else if (connectingAp.getWifiType().equals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI)) {
            Logger.info("air port wifi");
            WebViewCheckHelper.create(AppContext.getContext()).loadCheckPage("http://www.apple.com/library/test/success.html",
                    ZoomyWifiConstant.WifiType.AIRPORT_WIFI, new TaskListener() {
                        @Override
                        public void onComplete() {
                            Logger.info("airport wifi onWebviewLoadFinish");
                            checkWifiHttpResult();
                        }
                    });
        } else if (connectingAp.getWifiType().equals(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI)) {
            WebViewCheckHelper.create(AppContext.getContext()).loadCheckPage("http://www.apple.com/library/test/success.html", ZoomyWifiConstant.WifiType.WIFI_ID_WIFI, new TaskListener() {
                @Override
                public void onComplete() {
                    Logger.info("wifi id onWebviewLoadFinish");
                    //请求最终地址
                    ThreadUtils.executeAsync(new InternetCheckTask(new MessageListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onMessage(final String message) {
                            // The task's callback runs on a worker thread, so loading the login
                            // page is posted back to the main looper.
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //再用webview加载最终地址
                                    PortalLoginHelper.create(AppContext.getContext()).loadLoginPage(message, new TaskListener() {
                                        @Override
                                        public void onComplete() {
                                            Logger.info("on final address finish");
                                            checkWifiHttpResult();
                                        }
                                    });
                                }
                            });

                        }
                    }));
                }
            });
        } else {
            checkWifiHttpResult();
        }
    }

    /**
     * connectByApp is read before updateFromWifiInfo and written back only when the SSID is
     * unchanged. For a different network, whatever updateFromWifiInfo left stays in place. Stored
     * details are then copied on top when the SSID is known.
     */
    private void updateConnectInfo(WifiInfo info) {
        String ssid = WifiHelper.stripQuotes(info.getSSID());
        String originSsid = connectingAp.getSsid();
        boolean connectedByApp = connectingAp.isConnectByApp();
        connectingAp.updateFromWifiInfo(info);
        if (WifiHelper.isSameSsid(ssid, originSsid)) {
            connectingAp.setConnectByApp(connectedByApp);
        }
        AccessPoint accessPoint = apStore.findBySsid(ssid);
        if (accessPoint != null) {
            connectingAp.copyAccessPoint(accessPoint);
        }
    }


    /**
     * Result of the connectivity check. It is dropped when Wi-Fi is disconnected or when the SSID
     * changed while the check ran.
     */
    private void handleCheckResult(ApTestInfo info) {
        Logger.debug("onGetCheckResult");
        WifiInfo currentInfo = networkManager.getConnectionInfo();
        if (currentInfo != null && connected.get()) {
            String ssid = WifiHelper.stripQuotes(currentInfo.getSSID());
            if (!WifiHelper.isSameSsid(ssid, WifiHelper.stripQuotes(info.ssid))) {
                Logger.error("测试时的wifi与测试完成之后的wifi不一致");
                return;
            }

            updateConnectInfo(currentInfo);
            ZoomyWifiConstant.APCheckResult resultCode = info.resultCode;
            // The check result is recorded before the switch, so listeners of every branch see it
            // on connectingAp.
            this.connectingAp.updateStates(NetworkInfo.DetailedState.CONNECTED, resultCode);
            switch (resultCode) {
                case SUCCESS:
                    // Special app-started connections get usage reporting, traffic type 0 and a
                    // cleared failure streak. Other networks skip straight to the common success
                    // steps.
                    if (this.connectingAp.isConnected() && this.connectingAp.isConnectByApp() && connectingAp.isSpecialType()) {
                        this.connectingAp.setConnectTime(System.currentTimeMillis());
                        resetConnectState();

                        //save connect information
                        int wifiUid = Prefs.getInt(Keys.wifiUid, 100);
                        UsageReporter.getInstance(context).report(wifiUid, connectingAp.getBssid(), connectingAp.getSsid());
                        new TrafficRecorder(context).recordTraffic(0, wifiUid);

                        lastFailedSsid = "";
                        failedConnectCount = 0;
                    }
                    this.connectingAp.setConnectTime(System.currentTimeMillis());
                    this.connectingAp.setConnectTraffic(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
                    String bssid = connectingAp.getBssid();
                    //upload failed apEntities
                    new ApSyncManager(AppContext.getContext()).uploadFailedAps();
                    notifyConnectEvent(ConnectingEvent.Connected, connectingAp, 0);
                    // 尝试的密码成功了。
                    if (WifiHelper.isValidBssid(bssid)) {
                        Logger.info("csc", "valid bssid");
                        Logger.info("csc", "valid bssid ssid" + ssid);
                        // Removed even if no password is reported, so one entry matches at most
                        // one success.
                        PendingConnection pending = pendingConnections.remove(ssid);
                        Logger.info("csc", pending == null);
                        if (pending != null) {
                            Logger.info("csc", "pending password found");
                        }
                        // The tried password is marked with values 2 and 1. Only when no valid
                        // pending password exists is a downloaded-password network reported with
                        // status 2.
                        if (pending != null && WifiHelper.isValidWpaKey(pending.password)) {
                            Logger.info(pending.shared);
                            Logger.info("csc", "modify");
                            //标记成功
                            passwordManager.modifyPasswordOrValid(bssid, ssid, pending.password, 2, 1);
                        } else if (this.connectingAp.getWifiType() == ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI) {
                            Logger.info("csc", "upload wifi connect info");
                            passwordManager.updateConnectStatus(bssid, 2);
                        }
                    }
                    break;
                case FAIL:
                case LOGIN:
                case UNKNOWN:
                    // These three results report code 1005 without counting toward the failure
                    // streak.
                    notifyConnectEvent(ConnectingEvent.ConnectFreeWifiFail, connectingAp, 1005);
                    break;
                default:
                    // Any other result reports 1003 and counts toward the failure streak. The
                    // timeout task reports 1002.
                    notifyConnectEvent(ConnectingEvent.ConnectFreeWifiFail, connectingAp, 1003);
                    updateConnectFailedInfo(connectingAp.getSsid());
                    break;
            }
        }
    }

    /**
     * Consecutive failures on one SSID. For example, starting from "", failing on "A" sets
     * lastFailedSsid to "A" with count 0, and a second "A" failure makes it 1. A failure on "B"
     * then restarts at 0.
     */
    private void updateConnectFailedInfo(String ssid) {
        Logger.info("updateConnectFailedInfo");
        if (lastFailedSsid.equalsIgnoreCase(ssid)) {
            failedConnectCount++;
        } else {
            lastFailedSsid = ssid;
            failedConnectCount = 0;
        }
    }

    /**
     * Resets the record, fills it from the arguments, then overlays the scanned entry with the
     * same SSID and security.
     */
    public void saveConnectInfo(String ssid, String bssid, int security, int networkId) {
        this.connectingAp.reset();
        this.connectingAp.update(ssid, bssid, security, networkId);
        AccessPoint ap = this.apStore.findAccessPoint(ssid, security);
        if (ap != null) {
            this.connectingAp.copyAccessPoint(ap);
            // The scanned entry's id is -1 for a network not saved before; the given id stands.
            this.connectingAp.setNetworkId(networkId);
        }
    }

    /**
     * The old configuration is forgotten first, which only happens on API 21 and below, then the
     * network is added with the key. The key is stored as a non-shared pending password before
     * connecting, so the result handlers can report it. Returns false if the SSID or key fails
     * validation or the add fails.
     */
    public boolean connectByPassword(String ssid, String bssid, int security, String key) {
        Logger.debug("csc","connectByPassword:" + ssid + "," + bssid + "," + security);
        boolean result = false;
        if (WifiHelper.isValidSsid(ssid) && WifiHelper.isPasswordValid(security, key)) {
            forgetNetwork(ssid, bssid);
            //1.add
            int newNetworkId = networkManager.addNetwork(null, ssid, key, security);
            Logger.info("csc","newNetworkId" + newNetworkId);
            if (!WifiHelper.isValidNetworkId(newNetworkId)) {
                Logger.debug("csc","addNetwork fail");
            } else {
                Logger.debug("csc","addNetwork success " + newNetworkId);
                pendingConnections.remove(ssid);
                PendingConnection pending = new PendingConnection(key, false);
                this.pendingConnections.put(ssid, pending);
                //2.connect
                result = connectByNetworkId(ssid, bssid, security, newNetworkId);
            }
        }
        return result;
    }

    public boolean connectShareNetwork(String ssid, String bssid, int security, String key) {
        Logger.debug("csc","connectShareNetwork:" + ssid + "," + bssid + "," + security);
        boolean result = false;
        if (WifiHelper.isValidSsid(ssid) && WifiHelper.isPasswordValid(security, key)) {
            //1.add
            int newNetworkId = networkManager.addNetwork(null, ssid, key, security);
            if (!WifiHelper.isValidNetworkId(newNetworkId)) {
                Logger.info("csc","not valid ssid");
                waitingShareConnect = true;
                shareSsid = ssid;
                shareBssid = bssid;
                sharePassword = key;
                shareSecurity = security;
                // Registration lets onEventMainThread receive radio-state events until the radio
                // comes back on.
                de.greenrobot.event.EventBus.getDefault().register(this);
                // Turning Wi-Fi off starts the cycle. The DISABLED event then turns it back on.
                enableWifi(false);
                pendingConnections.remove(ssid);
                PendingConnection pending = new PendingConnection(key, true);
                this.pendingConnections.put(ssid, pending);
            } else {
                Logger.debug("csc","add map");
                pendingConnections.remove(ssid);
                PendingConnection pending = new PendingConnection(key, true);
                this.pendingConnections.put(ssid, pending);
                Logger.info("csc","ssid" + ssid);
                //2.connect
                result = connectByNetworkId(ssid, bssid, security, newNetworkId);
                if (result) {
                    Logger.info("csc","share success");
                    // Marked in the store under SSID plus BSSID once the connect request is
                    // accepted.
                    this.apStore.addBlocked(ssid + bssid);
                }
            }
        }
        return result;
    }

    private boolean waitingShareConnect;
    private String shareSsid, shareBssid, sharePassword;
    private int shareSecurity;

    /**
     * Only acts on the share retry. DISABLED turns the radio back on once, and ENABLED retries
     * connectShareNetwork with the saved arguments.
     */
    public void onEventMainThread(WifiEventHolder.StateEvent e) {
        Logger.info("onEveztMainThread" + e.type);
        switch (e.type) {
            case WifiManager.WIFI_STATE_DISABLED:
                if (waitingShareConnect) {
                    enableWifi(true);
                    waitingShareConnect = false;
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // Unregistered first: a retry that fails again registers anew.
                de.greenrobot.event.EventBus.getDefault().unregister(this);
                connectShareNetwork(shareSsid, shareBssid, shareSecurity, sharePassword);
                shareSsid = "";
                shareBssid = "";
                shareSecurity = 0;
                sharePassword = "";
                break;
            default:
                break;
        }

    }

    /**
     * -1 is rejected without a call. On an accepted request, the record is rebuilt, flagged as
     * app-started and a timeout is armed.
     */
    public boolean connectByNetworkId(String ssid, String bssid, int security, int networkId) {
        Logger.debug("connectByNetworkId:" + ssid + "," + bssid + "," + security + "," + networkId);
        boolean result = false;
        if (-1 == networkId) {
            return false;
        }
        result = networkManager.connectNetwork(null, networkId);
        Logger.info("connectNetworkResult" + result);
        if (result) {
            saveConnectInfo(ssid, bssid, security, networkId);
            connectingAp.setConnectByApp(true);
            connectTimeoutTask.setSsid(ssid);
            // After 20000 ms, that is 20 seconds, ConnectTimeoutTask reports failure 1002 unless
            // this SSID was verified by then.
            ThreadUtils.postTimerTask(connectTimeoutTask, 20000L);
        }
        return result;

    }

    // 如果没有记住密码，就重新添加网络配置
    public boolean connectByCachedPassword(String ssid, String bssid, int security, int networkId) {
        Logger.debug("connectByCancryPassword:" + ssid + "," + bssid + "," + security + "," + networkId);
        boolean result = false;
        // The attempt time is saved before any validation, so it is stored even when nothing is
        // connected.
        Prefs.putLong(Keys.lastUserConnectActionTime, System.currentTimeMillis());
        if (WifiHelper.isValidSsid(ssid) && WifiHelper.isValidBssid(bssid)) {
            APEntity entity = apStore.loadEntity(bssid);
            if (entity != null && WifiHelper.isPasswordValid(security, entity.getPassword()) && entity.getIsValid() != 0) {
                if (WifiHelper.isValidNetworkId(networkId)) {
                    Logger.debug("csc","connect");
                    result = connectByNetworkId(ssid, bssid, security, networkId);
                } else {//not add yet

                    String key = entity.getPassword();
                    Logger.info("password found");
                    int newNetworkId = networkManager.addNetwork(null, ssid, key, security);
                    if (WifiHelper.isValidNetworkId(newNetworkId)) {//add success
                        result = connectByNetworkId(ssid, bssid, security, newNetworkId);
                        if (result) {
                            this.apStore.addBlocked(ssid + bssid);
                        }
                    }
                }
            } else {
                Logger.debug("csc","not valid password");
            }
        }
        return result;
    }

    /**
     * Returns false on newer APIs without touching anything. On success the blocked key and
     * pending password for this SSID are dropped as well.
     */
    public boolean forgetNetwork(String ssid, String bssid) {
        boolean result = false;
        // network configurations are only removed up to API 21
        if (Build.VERSION.SDK_INT <= 21) {
            result = networkManager.removeNetworkBySsid(null, ssid);
            if (result) {
                apStore.removeBlocked(ssid + bssid);
                this.pendingConnections.remove(ssid);
            }
        }
        return result;

    }

    /**
     * Ends a search started by beginSearch by clearing its key and flag.
     */
    public void resetConnectState() {
        connectKey = "";
        searching.set(false);
    }

    public void setScanEnabled(boolean enabled) {
        // Passes foreground state to the scan retry handler.
        scanRetryHandler.setForeground(enabled);
    }

    /**
     * Skips starting a check when the checker's tag already equals this SSID. The result is set to
     * UNKNOWN after starting, so a verified SUCCESS is cleared for the new check.
     */
    public void checkWifiHttpResult() {
        Logger.debug("checkWifiHttpResult");
        String ssid = connectingAp.getSsid();
        if (connectivityChecker.getTag() != null) {
            if (connectivityChecker.getTag().equals(ssid)) {
                Logger.info("%s 已经在进行网络连通性测试了", ssid);
                return;
            }
        }
        Logger.info("%s 开始进行网络连通性测试了", ssid);
        connectivityChecker.startCheck(new ConnectivityChecker.ResultListener() {
            @Override
            public void onResult(ApTestInfo info) {
                handleCheckResult(info);
            }
        }, ssid, connectingAp.getWifiType());
        connectingAp.setApCheckResult(ZoomyWifiConstant.APCheckResult.UNKNOWN);
    }

    /**
     * Records the current network as the search key and disconnects from it.
     */
    private void beginSearch() {
        searching.set(true);
        connectKey = connectingAp.getSsid() + connectingAp.getBssid();
        networkManager.disconnectNetwork();
    }

    /**
     * Listeners are held weakly. Removal clears the reference but leaves the entry, so the list
     * only grows and notifiers skip cleared entries.
     */
    private ArrayList<WeakReference<AccessPointListener>> scanListeners = new ArrayList<WeakReference<AccessPointListener>>();

    public void addScanListener(AccessPointListener listener) {
        scanListeners.add(new WeakReference<AccessPointListener>(listener));
    }

    public void removeScanListener(AccessPointListener listener) {
        for (WeakReference<AccessPointListener> mListener : scanListeners) {
            if (listener == mListener.get()) {
                mListener.clear();
            }
        }
    }

    /**
     * Armed by connectByNetworkId. setSsid is synchronized, but run reads the field without the
     * lock.
     */
    private class ConnectTimeoutTask implements Runnable {
        public String ssid;

        public synchronized void setSsid(String ssid) {
            this.ssid = ssid;
        }

        @Override
        public void run() {
            Logger.debug("TimeoutRunnable run");
            // Fails only if the same SSID is still pending, has not reached SUCCESS and holds a
            // valid network ID. A verified or replaced connection makes the task do nothing.
            if (connectingAp != null && WifiHelper.isSameSsid(ssid, connectingAp.getSsid())
                    && !connectingAp.getApCheckResult().equals(ZoomyWifiConstant.APCheckResult.SUCCESS) && WifiHelper.isValidNetworkId(connectingAp.getNetworkId())) {
                Logger.error("connect timeout:" + (connectingAp.getSsid()));
                ZoomyWifiManager.this.notifyConnectEvent(ConnectingEvent.ConnectFreeWifiFail, connectingAp, 1002);
                updateConnectFailedInfo(connectingAp.getSsid());
            }
        }
    }

    private ConnectTimeoutTask connectTimeoutTask = new ConnectTimeoutTask();


    /**
     * Starts a search when run.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            beginSearch();
        }
    };

    /**
     * Posted to the main looper, so listeners always run there. The list reference is shared
     * rather than copied.
     */
    private void notifyScanResults(final List<AccessPoint> results) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<AccessPointListener> listener : scanListeners) {
                    if (listener.get() != null) listener.get().onResult(results, ZoomyWifiManager.this.connectingAp);
                }
            }
        });

    }

    private ArrayList<WeakReference<StatusListener>> passwordListeners = new ArrayList<WeakReference<StatusListener>>();

    public void addPasswordListener(StatusListener listener) {
        passwordListeners.add(new WeakReference<StatusListener>(listener));
    }

    public void removePasswordListener(StatusListener listener) {
        for (WeakReference<StatusListener> mListener : passwordListeners) {
            if (listener == mListener.get()) {
                mListener.clear();
            }
        }
    }

    /**
     * Called directly on the calling thread, including cloud callback threads, unlike the connect
     * and scan notifiers. Success calls onStart and failure calls onMessage with the text.
     */
    private void notifyPasswordEvent(SharedPasswordEvent event, boolean success, String message) {
        switch (event) {
            case GetPassword:
                for (WeakReference<StatusListener> item : passwordListeners) {
                    if (item.get() != null) {
                        if (success) {
                            item.get().onStart();
                        } else {
                            item.get().onMessage(message);
                        }
                    }
                }
                break;
        }
    }

    private ArrayList<WeakReference<ConnectListener>> connectListeners = new ArrayList<WeakReference<ConnectListener>>();

    public void addConnectListener(ConnectListener listener) {
        connectListeners.add(new WeakReference<ConnectListener>(listener));
    }

    public void removeConnectListener(ConnectListener listener) {
        for (WeakReference<ConnectListener> mListener : connectListeners) {
            if (listener == mListener.get()) {
                mListener.clear();
            }
        }
    }

    /**
     * Internal event names. notifyConnectEvent maps each one to a listener method.
     */
    private enum ConnectingEvent {
        Disconnected, Connected, Connecting, ConnectFreeWifiFail, ConnectTimesUp,
        AuthenticationFailure, ConnectedNotChecked,
    }

    private enum SharedPasswordEvent {
        GetPassword
    }

    /**
     * Each event goes to a fixed ConnectListener method: Connected to onConnected, ConnectTimesUp
     * to onPasswordVerified, Connecting to onConnecting, AuthenticationFailure to onTimeout,
     * ConnectedNotChecked to onDisconnected, ConnectFreeWifiFail to onConnectFailed with the code,
     * and Disconnected to onCancelled.
     */
    private void notifyConnectEvent(final ConnectingEvent event, final ConnectAccessPoint ap, final int errorCode) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case Connected:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                // The ad page comes from preferences, which onWifiDisconnected
                                // rewrites, and falls back to the same default.
                                item.get().onConnected(ap, Prefs.getString(Keys.freeWifiInnerAdPage, "http://ads.example/ad_count/getAd.php"), ZoomyWifiConstant.checkInterval);
                            }
                        }
                        break;
                    case ConnectTimesUp:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onPasswordVerified(ap, "http://ads.example/ad_count/getAd.php", ZoomyWifiConstant.checkInterval);
                            }
                        }
                        break;
                    case Connecting:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onConnecting(ap);
                            }
                        }
                        break;
                    case AuthenticationFailure:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onTimeout(ap);
                            }
                        }
                        break;
                    case ConnectedNotChecked:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onDisconnected(ap);
                            }
                        }
                        break;
                    case ConnectFreeWifiFail:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onConnectFailed(ap, errorCode);
                            }
                        }
                        break;
                    case Disconnected:
                        for (WeakReference<ConnectListener> item : connectListeners) {
                            if (item.get() != null) {
                                item.get().onCancelled(ap);
                            }
                        }
                        break;
                }
            }
        });


    }

    /**
     * With Wi-Fi off it returns before setting scanByApp, so no later scan results are processed.
     */
    public void startScan() {
        Logger.info("startScan");
        if (!isWifiAvailable()) {
            Logger.info("scan return");
            return;
        }
        scanByApp.set(true);
        scanRetryHandler.startScan();
    }

    public void stopScan() {
        Logger.info("stopScan");
        // The handler is stopped before the flag is cleared, so a result arriving in between is
        // still processed.
        scanRetryHandler.stopScan();
        scanByApp.set(false);
    }

    public boolean enableWifi(boolean enable) {
        return networkManager.setWifiEnabled(null, enable);
    }

    public boolean isWifiAvailable() {
        return networkManager.isWifiEnabled();
    }

    public int getWifiState() {
        return networkManager.getWifiState();
    }

    /**
     * Looks up the blocked set. Keys added elsewhere in this class are SSID plus BSSID, so a bare
     * SSID matches only when stored that way.
     */
    public boolean hasSavedAp(String ssid) {
        return apStore.isBlocked(ssid);
    }

    public ConnectAccessPoint getConnectAccessPoint() {
        return this.connectingAp;
    }

    public void notifyAccessPoints() {
        // An empty or null list sends nothing, so listeners keep their previous list.
        List<AccessPoint> list = this.apStore.getAccessPoints();
        if (list != null && list.size() > 0)
            notifyScanResults(list);
    }

    public boolean isApListEmpty() {
        List<AccessPoint> list = this.apStore.getAccessPoints();
        return list == null || list.size() <= 0;
    }

    /**
     * Returns true only when an upload was started, not when it succeeded. An empty candidate list
     * reports failure to password listeners; a busy upload or no network only logs.
     */
    public boolean downloadPasswordForScanAp() {
        boolean result = false;
        Logger.info("downloadPasswordForScanAp");
        if (downloading.get()) {
            Logger.info("isFidning");
        } else if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            Logger.info("network not avalibale");
        } else {
            List<APEntity> list = this.apStore.getPasswordEntities();
            if (list == null || list.isEmpty()) {
                Logger.info("scan empty");
                notifyPasswordEvent(SharedPasswordEvent.GetPassword, false, "scan result empty");
            } else {
                // Set before the asynchronous call so that a second call during the upload returns
                // false.
                downloading.set(true);
                passwordManager.uploadScannedAps(list, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        // The search time is saved only on the success callback.
                        Prefs.putLong(Keys.lastFindFreewifiTime, System.currentTimeMillis());
                        notifyPasswordEvent(SharedPasswordEvent.GetPassword, true, null);
                        downloading.set(false);
                    }

                    @Override
                    public void onError(String message) {
                        notifyPasswordEvent(SharedPasswordEvent.GetPassword, false, " " + message);
                        downloading.set(false);
                    }
                });
                result = true;
            }
        }
        return result;
    }

    /**
     * Assigned in the constructor before the receiver is registered.
     */
    AccessPointRepository apStore;

    public void resetWifi() {
        networkManager.disconnectNetwork();
    }

    /**
     * Runs on a worker thread. It fetches a redirect address with the URL-encoded app token and
     * the package name, then parses status and url from the JSON reply. Any failure calls onStart;
     * only a success status with a non-empty url calls onMessage.
     */
    public class InternetCheckTask implements Runnable {
        private MessageListener callback;

        public InternetCheckTask(MessageListener callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Logger.debug("TimeoutRunnable run");
            String redirectAddress = "";
            try {
                String response = HttpClient.get("http://applink.wifi.id/GetInternetBySdk.php?token=" + (URLEncoder.encode(Prefs.getString(Keys.appToken, ""), "UTF-8") + "&pname=" + AppContext.getContext().getPackageName()));
                // A null response calls onStart only when a callback exists; without one it falls
                // through to the parse and is handled by the catch.
                if (response == null && callback != null) {
                    callback.onStart();
                    return;
                }
                JSONObject jo = new JSONObject(response);
                String status = jo.getString("status");
                redirectAddress = jo.getString("url");

                // Any status other than "success", or an empty url, counts as failure even if the
                // other field is usable.
                if (!status.equals("success") || TextUtils.isEmpty(redirectAddress)) {
                    if (callback != null) {
                        callback.onStart();
                    }
                    return;
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onStart();
                }
            }
            if (!TextUtils.isEmpty(redirectAddress)) {
                callback.onMessage(redirectAddress);
            }
        }
    }


}
