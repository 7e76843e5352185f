/*
 * Map screen that shows nearby Wi-Fi access points as clustered markers and reloads them as the
 * user moves. onMapReady sets up the map and a ClusterManager, and the first location fix centres
 * the camera and starts a load through MapDataHelper. Camera moves are debounced for one second
 * and reload only when the centre is at least 3000 m from lastFetchPosition. Results return
 * through showAccessPoints as messages to MyHandler, which swaps in new cluster items and, when a
 * rezoom is wanted, starts a stepwise zoom-out until enough points are visible.
 */
package com.obnelio.wifi.map.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.zm.locationlib.location.check.LocationChecker;
import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.map.control.MapDataHelper;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Purpose:地图界面
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemClickListener<MapClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapClusterItem>, IMapFragment {

    private ClusterManager<MapClusterItem> clusterManager;
    private WifiAccessPointRenderer renderer;
    private GoogleMap map;

    //当前位置
    private Location lastLocation;

    //拖动后拉取数据的位置
    private LatLng lastFetchPosition;

    //记录上一次处理了的位置
    private LatLng lastCameraPosition;
    //缩放

    private float zoom;
    /**
     * Lowest zoom for automatic work: zoom-out stops above it, and camera-driven loads are skipped
     * below it.
     */
    private int minZoom;

    /**
     * Cluster items currently given to clusterManager; they go back to the MapClusterItem pool
     * when the next list replaces them.
     */
    private volatile List<MapClusterItem> items;

    private ImageView refreshButton;
    private ImageView locationButton;
    private RelativeLayout finishView;
    private Context context;

    private MapDataHelper dataHelper;
    /**
     * Created in onCreate, so its messages and delayed runnables run on the main thread whatever
     * thread showAccessPoints is called from.
     */
    private MyHandler handler;


    //定位到当前位置之后，才开始地图的移动监听和数据请求
    GoogleMap.OnMyLocationChangeListener locationListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            // Only the first fix moves the camera and triggers a load; later fixes just update
            // lastLocation, which the item dialog uses.
            if (lastLocation == null) {
                moveCameraToLocation(location);
            }
            lastLocation = location;
        }
    };

    private LinearLayout toolsLayout;

    /**
     * True while the automatic zoom-out runs; each camera change then tries the next step.
     */
    private boolean zoomAdjusting = false;
    /**
     * Cleared by the first successful load, which always rezooms; also gates lastCameraPosition
     * updates.
     */
    private boolean firstRefresh = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is its own IMapFragment, so each load ends in showAccessPoints below.
        dataHelper = new MapDataHelper(this, this);
        handler = new MyHandler(this);

        // Application context, used by MyHandler to read snackbar strings.
        context = AppContext.getContext();

        setContentView(R.layout.layout_map_fragment);
        //绑定控件
        initViews();

        zoom = 16;
        minZoom = 12;

        // Starts empty so the first refreshClusterItems has nothing to recycle.
        items = new ArrayList<>();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map itself is configured in onMapReady below, once that callback arrives.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setMapEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setMapEnabled(false);
    }

    private void setMapEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(enabled);
            if (enabled) {
                map.getMyLocation();
            }
        }
    }


    public void initViews() {
        toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
        finishView = (RelativeLayout) findViewById(R.id.tv_finish);
        refreshButton = (ImageView) findViewById(R.id.map_refresh);
        locationButton = (ImageView) findViewById(R.id.map_location);
        //关闭
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //刷新
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads around the camera centre with refresh true, so results rezoom and
                // failures show a message; setting lastFetchPosition first makes later camera
                // moves measure their 3000 m from here.
                if (LocationChecker.getInstance(MapActivity.this).isAvailable()) {
                    LatLng position = map.getCameraPosition().target;
                    if (position != null) {
                        lastFetchPosition = position;
                        dataHelper.loadServerData(position, true);
                    }
                }
            }
        });
        //定位
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationChecker.getInstance(MapActivity.this).isAvailable()) {
                    // A null location is ignored by moveCameraToLocation.
                    lastLocation = map.getMyLocation();
                    moveCameraToLocation(lastLocation);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Logger.info("map", "onMapReady");
        map.clear();

        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);

        map.setTrafficEnabled(false);

        map.setOnMyLocationChangeListener(locationListener);

        // Stored before clusterManager is built, because its camera callback and the button
        // handlers read this field.
        this.map = map;

        // Shown once map is set, since the refresh and location handlers use it.
        toolsLayout.setVisibility(View.VISIBLE);

        clusterManager = new ClusterManager<MapClusterItem>(this, map) {
            @Override
            public void onCameraChange(CameraPosition position) {
                super.onCameraChange(position);
                //相机停止变化1秒后再处理位置
                cameraChangeRunnable.setPosition(position);
                handler.removeCallbacks(cameraChangeRunnable);
                handler.postDelayed(cameraChangeRunnable, 1000L);
                // During a zoom-out, the camera move a step causes brings the next check, and a
                // step not taken ends the chain. Example: zoom 16 with 4 visible points goes to
                // 15, then 14, until 10 points are visible or the next level would be 12 or lower.
                if (zoomAdjusting && !zoomOutIfFewVisible(10)) {
                    zoomAdjusting = false;
                }
            }
        };
        renderer = new WifiAccessPointRenderer(this, map, clusterManager);
        clusterManager.setRenderer(renderer);

        // Camera, marker and info window events go through clusterManager, which forwards clicks
        // to the listeners set below.
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    @Override
    public void showAccessPoints(boolean success, boolean adjustZoom, List<MapAccessPoint> accessPoints) {

        // Each outcome becomes an MSG_UPDATE_GOOGLE_MAP message: arg1 holds the status code, arg2
        // the zoom flag as 1 or 0, and obj the items only on success.
        if (!success) {
            Message message = new Message();
            message.what = MSG_UPDATE_GOOGLE_MAP;
            message.arg1 = FAIL_GET_POINT_FROM_NET;
            message.arg2 = adjustZoom ? 1 : 0;//是否要重新缩放地图
            handler.sendMessage(message);
        } else {
            if (accessPoints == null || accessPoints.isEmpty()) {
                Message message = new Message();
                message.what = MSG_UPDATE_GOOGLE_MAP;
                message.arg1 = NO_POINT_FROM_NET;
                message.arg2 = adjustZoom ? 1 : 0;//是否要重新缩放地图
                handler.sendMessage(message);
            } else {
                // Copies are made here on the caller's thread, so the data helper later recycling
                // its MapAccessPoint objects leaves what the map shows unchanged.
                List<MapClusterItem> clusterItems = toClusterItems(accessPoints);
                Message message = new Message();
                message.what = MSG_UPDATE_GOOGLE_MAP;
                message.arg1 = SUCCESS;
                message.arg2 = adjustZoom ? 1 : 0;//是否要重新缩放地图
                message.obj = clusterItems;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Each item comes from the MapClusterItem pool and has every field overwritten by copyFrom.
     */
    private List<MapClusterItem> toClusterItems(List<MapAccessPoint> points) {
        List<MapClusterItem> clusterItems = new ArrayList<>();
        for (MapAccessPoint point : points) {
            MapClusterItem item = MapClusterItem.obtain();
            item.copyFrom(point);
            clusterItems.add(item);
        }
        Logger.info("map", "items size" + clusterItems.size());
        return clusterItems;
    }


    private static final int MSG_UPDATE_GOOGLE_MAP = 1;
    private static final int MSG_UPDATE_MARKERS = 3;

    /**
     * Status codes carried in arg1; MyHandler tests SUCCESS as the literal 0.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL_GET_POINT_FROM_NET = 1;
    private static final int NO_POINT_FROM_NET = 2;


    /**
     * Holds the activity weakly and drops messages once it has been collected.
     */
    private class MyHandler extends Handler {
        WeakReference<MapActivity> activityRef;

        MyHandler(MapActivity activity) {
            activityRef = new WeakReference<MapActivity>(activity);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MapActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_GOOGLE_MAP:
                    boolean adjustZoom = (msg.arg2 == 1);
                    if (0 == msg.arg1) {//获取到WIFI点
                        List<MapClusterItem> clusterItems = (List<MapClusterItem>) msg.obj;
                        // With no items a message appears only for a rezoom request, and the map
                        // keeps its old items.
                        if (clusterItems == null || clusterItems.size() == 0) {
                            if (adjustZoom) {//地图刷新
                                showSnackbar(context.getString(R.string.map_update_wifi_points_nothing));
                            }
                            return;
                        }

                        String searchPointNumFormat = AppContext.getContext().getString(R.string.free_wifi_found);
                        String countFindText = String.format(searchPointNumFormat, clusterItems.size());
                        // The count text is capped at 100: 130 items fill the format with 100.
                        if (clusterItems.size() > 100) {
                            int max = 100;
                            countFindText = String.format(searchPointNumFormat, max);
                        }

                        // The first successful load always rezooms and is flagged as first; later
                        // ones rezoom only when the load asked for it.
                        if (activity.firstRefresh) {
                            activity.firstRefresh = false;
                            activity.refreshClusterItems(clusterItems, true, true);
                        } else {
                            activity.refreshClusterItems(clusterItems, adjustZoom, false);
                        }

                    } else if (FAIL_GET_POINT_FROM_NET == msg.arg1) {

                        // MapDataHelper reports failures with the zoom flag set, so a network
                        // failure always reaches this message.
                        if (adjustZoom) {
                            showSnackbar(context.getString(R.string.map_update_wifi_points_fail_network));
                        }
                    } else if (NO_POINT_FROM_NET == msg.arg1) {
                        if (adjustZoom) {
                            showSnackbar(context.getString(R.string.map_update_wifi_points_nothing));
                        }
                    }
                    break;
                case MSG_UPDATE_MARKERS:
                    activity.refreshMarkers();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called for MSG_UPDATE_MARKERS, which refreshClusterItems posts 300 ms after reclustering
     * when a rezoom was asked for.
     */
    public void refreshMarkers() {
        // Starts the automatic zoom-out. The camera callback set in onMapReady keeps it going
        // step by step.
        zoomAdjusting = zoomOutIfFewVisible(10);
    }

    /**
     * A single marker counts once, while a cluster marker adds each of its items that lies inside
     * the view. Below count it zooms out one level, but only if the new level stays above minZoom,
     * and returns whether a step was taken. Example: at zoom 13.0 with 3 visible, 12.0 is not
     * above 12, so nothing moves and false ends the chain.
     */
    private boolean zoomOutIfFewVisible(int count) {
        boolean adjusting = false;
        float zoom = map.getCameraPosition().zoom;
        LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng southwest = new LatLng(visibleBounds.southwest.latitude, visibleBounds.southwest.longitude);
        LatLng northeast = new LatLng(visibleBounds.northeast.latitude, visibleBounds.northeast.longitude);
        LatLngBounds latLngBounds = new LatLngBounds(southwest, northeast);
        int visibleMarkerCount = 0;
        for (Marker m : clusterManager.getMarkerCollection().getMarkers()) {
            if (isInBounds(m.getPosition(), latLngBounds)) {
                visibleMarkerCount++;
            }
        }
        for (Marker m : clusterManager.getClusterMarkerCollection().getMarkers()) {
            for (MapClusterItem item : renderer.getCluster(m).getItems()) {
                if (isInBounds(item.getPosition(), latLngBounds)) {
                    visibleMarkerCount++;
                }
            }
        }
        Logger.info("map", "进行缩放操作 当前 ZOOM " + zoom + " 可视wifi数量 " + visibleMarkerCount);
        if (visibleMarkerCount < count) {
            zoom = zoom - 1;
            if (zoom > minZoom) {
                CameraUpdate cu = CameraUpdateFactory.zoomTo(zoom);
                map.moveCamera(cu);
                adjusting = true;
            }
        }
        return adjusting;
    }

    /**
     * Inclusive on all four edges, using plain comparisons of latitude and longitude.
     */
    public boolean isInBounds(LatLng markerPosition, LatLngBounds latLngBounds) {
        LatLng northeast = latLngBounds.northeast;
        LatLng southwest = latLngBounds.southwest;
        boolean lngW = markerPosition.longitude <= (northeast.longitude);
        boolean lngE = markerPosition.longitude >= (southwest.longitude);
        boolean latN = markerPosition.latitude <= (northeast.latitude);
        boolean latS = markerPosition.latitude >= (southwest.latitude);
        return lngW && lngE && latN && latS;
    }

    @Override
    public boolean onClusterClick(Cluster<MapClusterItem> cluster) {
        Logger.info("map", "onClusterClick");
        map.setInfoWindowAdapter(null);

        if (MapUtils.isAllSameLocation(cluster)) {
            if (lastLocation != null) {

            }
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(map.getCameraPosition().zoom + 3)), 300, null);
        }
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapClusterItem> cluster) {

    }

    @Override
    public boolean onClusterItemClick(MapClusterItem item) {
        Logger.info("map", "onClusterItemClick");
        // The item's fields are refreshed from the last merge when a point with the same ssid and
        // bssid exists, and otherwise shown as they are. With no known location the dialog has no
        // content.
        MapAccessPoint point = dataHelper.findAccessPoint(item.ssid, item.bssid);
        if (point != null) {
            item.copyFrom(point);
        }
        new DialogSigWifi(this, item, lastLocation).show();
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapClusterItem item) {

    }

    CameraChangeRunnable cameraChangeRunnable = new CameraChangeRunnable();

    private class CameraChangeRunnable implements Runnable {
        private CameraPosition position;

        public void setPosition(CameraPosition position) {
            this.position = position;
        }

        @Override
        public void run() {
            handleCameraChange(position);
        }
    }

    /**
     * The first call only records lastFetchPosition. Later calls ignore targets under 3000 m from
     * it, while farther ones replace it and load with refresh false, but only at zoom minZoom or
     * more. Example: 2.5 km is ignored, 3.2 km at zoom 14 loads, and 3.2 km at zoom 11 moves
     * lastFetchPosition without loading.
     */
    private void handleCameraChange(CameraPosition position) {
        Logger.info("map", "onCameraChange ");
        LatLng currFetchPosition = position.target;

        // Once the first load has finished, each handled target is remembered in
        // lastCameraPosition.
        if (!firstRefresh) {
            if (null != lastCameraPosition) {
                double distanceMeter = MapUtils.distanceKm(currFetchPosition, lastCameraPosition) * 1000;
            }
            lastCameraPosition = currFetchPosition;
        }

        if (null != lastFetchPosition) {//第一次拖动也不需要拉取数据
            double distance = MapUtils.distanceKm(currFetchPosition, lastFetchPosition) * 1000;
            if (distance < 3000.0) {
                return;
            } else {
                lastFetchPosition = currFetchPosition;
                // Reads the map's zoom at run time, not the zoom of the debounced position.
                if (map.getCameraPosition().zoom >= minZoom) {
                    //拉取数据
                    dataHelper.loadServerData(currFetchPosition, false);
                } else {
                    Logger.info("map", "由于摄像头的距离已经小于 " + minZoom + "所以不进行拉取数据");
                }
            }

        } else {
            lastFetchPosition = currFetchPosition;
        }
    }


    /**
     * Gestures are off while the camera animates and come back on finish or cancel. The load
     * starts at once, and lastFetchPosition is set to the same point, so the debounced handler
     * sees a target at that point and starts no second load.
     */
    public void moveCameraToLocation(Location location) {
        Logger.info("map", "moveCameraToLocation");
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.animateCamera(cu, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                Logger.info("map", "Camera移动到当前位置");
                map.getUiSettings().setAllGesturesEnabled(true);
            }

            @Override
            public void onCancel() {
                Logger.info("map", "Camera移动过程被取消");
                map.getUiSettings().setAllGesturesEnabled(true);
            }
        });
        lastFetchPosition = latLng;
        dataHelper.loadServerData(latLng, false);
    }

    /**
     * Recycles the previous items, keeps the new list, refills clusterManager and, for a rezoom,
     * posts MSG_UPDATE_MARKERS 300 ms later to start the zoom-out.
     */
    private void refreshClusterItems(List<MapClusterItem> items, boolean isAdjustZoom, boolean isFristRefresh) {
        Logger.info("map", "refreshGoogleMap size" + items.size()
                + "update parm isadjustzoom " + isAdjustZoom + " isfristrefresh " + isFristRefresh);

        if (items == null || items.isEmpty()) {
            return;
        }

        //清除之前的的点
        for (MapClusterItem item : this.items) {
            item.recycle();
        }
        this.items = items;

        if (null != clusterManager) {
            // The manager is cleared and refilled, and cluster() is called once after all items
            // are added.
            clusterManager.clearItems();

            for (MapClusterItem item : items) {
                clusterManager.addItem(item);
            }
            clusterManager.cluster();
        }

        if (isAdjustZoom) {
            Message message = new Message();
            message.what = MSG_UPDATE_MARKERS;
            message.obj = isFristRefresh;
            handler.sendMessageDelayed(message, 300);
        }
    }

    /**
     * Skips the message when getContentView() returns null.
     */
    private void showSnackbar(String info) {
        if (null != getContentView()) {
            Snackbar.make(getContentView(), info, Snackbar.LENGTH_LONG).show();
        }
    }

}
