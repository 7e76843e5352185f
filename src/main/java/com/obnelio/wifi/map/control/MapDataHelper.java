/*
 * Fetches access points near a map position from a server, turns them into pooled MapAccessPoint
 * objects, merges them with a cached list and hands the result to an IMapFragment. loadServerData
 * sends the request, and its callback goes to handleServerData. That method recycles the previous
 * server points, converts the new beans with toAccessPoints, rebuilds mergedPoints through
 * mergeAccessPoints and calls showAccessPoints. mergedPoints is the state that findAccessPoint
 * later reads.
 */
package com.obnelio.wifi.map.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.map.bizhandler.MapBizHandler;
import com.obnelio.wifi.map.bizhandler.MapProtocol;
import com.obnelio.wifi.map.inter.IMapDataHelper;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifilib.cloud.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Purpose:数据操作类
 */
public class MapDataHelper implements IMapDataHelper {

    /**
     * Points from the latest successful response; they come from the MapAccessPoint pool and are
     * recycled on the next success.
     */
    private List<MapAccessPoint> serverPoints;
    private List<MapAccessPoint> cachedPoints;//从缓存中取出的点
    private List<MapAccessPoint> mergedPoints;//server和本地缓存的值的合集

    private MapBizHandler bizHandler;

    private final IMapFragment mapFragment;

    public MapDataHelper(Context context, IMapFragment mapFragment) {
        serverPoints = new ArrayList<>();
        cachedPoints = new ArrayList<>();
        mergedPoints = new ArrayList<>();
        this.mapFragment = mapFragment;
        bizHandler = new MapBizHandler();
    }

    //拉取数据
    private List<MapProtocol.MapAccessPointBean> serverPointBeans = new ArrayList<>();

    /**
     * Asks for up to 100 points within radius 5000 around center, and refresh becomes the zoom
     * flag on success. A center of exactly 0,0 sends nothing and leaves the map as it is.
     */
    public void loadServerData(LatLng center, final boolean refresh) {
        Logger.info("map", "loadServerData");
        MapProtocol.LocationBean locationBean = new MapProtocol.LocationBean();
        locationBean.count = 100;
        locationBean.radius = 5000;
        locationBean.latitude = center.latitude;
        locationBean.longitude = center.longitude;

        if (locationBean.latitude == 0 && locationBean.longitude == 0) {
            return;
        }
        bizHandler.requestAccessPoints(locationBean, new ResponseCallback<List<MapProtocol.MapAccessPointBean>>() {
            @Override
            public void onSuccess(List<MapProtocol.MapAccessPointBean> results) {
                // A null or empty reply still counts as success but with the never-filled
                // serverPointBeans list, so old server points are dropped and only cached points
                // remain in the merge.
                if (results != null && !results.isEmpty()) {
                    handleServerData(true, refresh, results);
                } else {
                    handleServerData(true, refresh, serverPointBeans);
                }
            }

            @Override
            public void onError(int code, String msg) {
                handleServerData(false, refresh, serverPointBeans);
            }
        });
    }

    /**
     * On failure the last merged list is shown again with the zoom flag forced to true, whatever
     * refresh was; serverPoints and mergedPoints stay untouched.
     */
    private void handleServerData(boolean success, boolean refresh, List<MapProtocol.MapAccessPointBean> results) {
        Logger.info("map", "onGetServerData");
        if (!success) {
            mapFragment.showAccessPoints(success, true, mergedPoints);
        } else {
            //清除之前的的点
            for (MapAccessPoint accessPoint : serverPoints) {
                // Recycling before toAccessPoints runs lets MapAccessPoint.obtain() hand these
                // same instances back, overwritten by setValues; mergedPoints still holds them
                // until mergeAccessPoints rebuilds it a few lines later.
                accessPoint.recycle();
            }
            serverPoints.clear();

            List<MapAccessPoint> accessPoints = toAccessPoints(results);
            serverPoints = accessPoints;
            for (MapAccessPoint line : accessPoints) {
                Logger.info("map", "ssid " + line.getSsid()
                        + " lat " + line.getPosition().latitude
                        + " lon " + line.getPosition().longitude);
            }
            mergeAccessPoints();
            mapFragment.showAccessPoints(success, refresh, mergedPoints);
        }
    }

    /**
     * Keeps only beans with a non-null, non-empty ssid; for example three beans where one has ssid
     * "" yield two points.
     */
    private List<MapAccessPoint> toAccessPoints(List<MapProtocol.MapAccessPointBean> mapAccessPoints) {
        List<MapAccessPoint> list = new ArrayList<>();
        for (MapProtocol.MapAccessPointBean point : mapAccessPoints) {
            if (!TextUtils.isEmpty(point.getSsid())) {
                LatLng latLng = toLatLng(point.latitude, point.longitude);
                //将传递的点 改为 maap 的自定义点
                MapAccessPoint accessPoint = MapAccessPoint.obtain();
                accessPoint.setValues(point.getSsid(), point.bssid, latLng);
                list.add(accessPoint);
            }
        }
        return list;
    }

    private LatLng toLatLng(double lati, double longi) {
        Logger.info("map", "lati" + lati);
        Logger.info("map", "longi" + longi);
        return new LatLng(lati, longi);
    }

    /**
     * Keys each point by ssid followed by bssid; server points are put after cached ones, so a
     * server point replaces a cached point with the same key. The result follows HashMap iteration
     * order, not input order.
     */
    private void mergeAccessPoints() {
        //合并需要展示的点
        //优先级是 后添加的优先级高
        HashMap<String, MapAccessPoint> map = new HashMap<>();
        for (MapAccessPoint point : cachedPoints) {
            map.put(point.getSsid() + point.getBssid(), point);
        }
        for (MapAccessPoint point : serverPoints) {
            map.put(point.getSsid() + point.getBssid(), point);
        }
        mergedPoints.clear();
        mergedPoints.addAll(map.values());
    }

    /**
     * Linear scan of the last merge that returns the first point whose ssid and bssid both match,
     * or null when none does.
     */
    public MapAccessPoint findAccessPoint(String ssid, String bssid) {
        MapAccessPoint result = null;
        for (MapAccessPoint point : mergedPoints) {
            if (point.getSsid().equals(ssid) && point.getBssid().equals(bssid)) {
                result = point;
                break;
            }
        }
        return result;
    }
}
