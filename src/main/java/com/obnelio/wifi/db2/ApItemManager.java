/*
 * Turns a scan list plus the current connection into the ordered rows a list view shows.
 * buildItems puts each scanned point into one group, joins the groups into a new list and copies
 * it into items while holding a lock on the class object. updateItem reapplies the connection
 * state to the existing rows under the same lock. One shared placeholder row goes at the head when
 * there are no zoomy, open or saved-password rows.
 */
package com.obnelio.wifi.db2;

import com.obnelio.common.util.Logger;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.util.WifiHelper;

import java.util.ArrayList;
import java.util.List;

public class ApItemManager {
    /**
     * buildItems clears and refills this same list instead of replacing it, so getItems hands out
     * the live list.
     */
    private volatile List<ApItem> items = new ArrayList<>();
    /**
     * Created on first need and reused by every later build; its listType is EMPTY.
     */
    private ApItem emptyItem;

    public ApItemManager() {
    }

    /**
     * connectAccessPoint must be non-null, because its ssid is read before any check. Result
     * order: placeholder if needed, then zoomy rows with the connected one first, then open,
     * saved-password and other password rows. Points whose type stays UNKOWN fall into no group
     * and are dropped unless they match the connected ssid.
     */
    public void buildItems(List<AccessPoint> srcItems, ConnectAccessPoint connectAccessPoint) {
        Logger.info("csc", "buildItems");
        List<ApItem> fullItems = new ArrayList<>();

        String connectedSsid = connectAccessPoint.getSsid();

        List<ApItem> zoomyItems = new ArrayList<>();
        List<ApItem> openItems = new ArrayList<>();
        List<ApItem> savedPasswordItems = new ArrayList<>();
        List<ApItem> passwordItems = new ArrayList<>();

        if (srcItems != null && !srcItems.isEmpty()) {
            for (AccessPoint point : srcItems) {
                ApItem item = ApItem.obtain();
                item.reset();
                item.bindAccessPoint(point);

                // The row for the connected ssid is forced to ZOOMY and inserted at index 0, ahead
                // of zoomy rows already added. If several points share that ssid, the last one
                // seen ends up first.
                if (WifiHelper.isSameSsid(point.getSsid(), connectedSsid)) {
                    Logger.info("csc", "equalssid");
                    Logger.info("csc", "detail" + item.detailedState);
                    Logger.info("csc", "detail" + connectAccessPoint.getDetailedState());
                    item.bindConnectPoint(connectAccessPoint);
                    item.itemType = AppConstants.ApItemType.ZOOMY;
                    Logger.info("csc", "add to list");
                    zoomyItems.add(0, item);
                } else {
                    //add to open list
                    if (item.isOpenType()) {
                        openItems.add(item);
                    } else if (item.isZoomyType()) {

                        zoomyItems.add(item);
                    } else if (item.isPasswordType()) {
                        // A network id other than -1 puts the row among the saved networks, which
                        // are listed before unsaved ones.
                        if (item.hasNetworkId()) {
                            savedPasswordItems.add(item);
                        } else {
                            passwordItems.add(item);
                        }
                    }
                }

            }

        }

        // passwordItems is not part of this test. For example, a scan with only three unsaved
        // password networks gives the placeholder followed by those three rows.
        if (zoomyItems.isEmpty() && savedPasswordItems.isEmpty() && openItems.isEmpty()) {
            if (emptyItem == null) {
                emptyItem = new ApItem();
                emptyItem.listType = AppConstants.WifiListViewType.EMPTY;
            }
            fullItems.add(emptyItem);
        }

        fullItems.addAll(zoomyItems);
        fullItems.addAll(openItems);
        fullItems.addAll(savedPasswordItems);
        fullItems.addAll(passwordItems);

        // Monitors are reentrant, so the updateItem call inside can take the same class lock
        // again. The clear, the refill and the connection pass therefore run as one unit that
        // updateItem's loop cannot interleave with.
        synchronized (ApItemManager.class) {
            items.clear();
            items.addAll(fullItems);
            updateItem(connectAccessPoint);
        }
    }

    public List<ApItem> getItems() {
        synchronized (ApItemManager.class) {
            return items;
        }
    }

    /**
     * very important, must be synchronize
     */
    public void updateItem(ConnectAccessPoint connectAccessPoint) {
        // Marks the row whose ssid matches the connection as ZOOMY with its connection state and
        // clears the connection state of every other row. With a null argument no row changes.
        Logger.info("csc", "updateItem");
        synchronized (ApItemManager.class) {
            if (connectAccessPoint != null) {
                for (ApItem item : items) {
                    if (WifiHelper.isSameSsid(item.ssid, connectAccessPoint.getSsid())) {
                        item.bindConnectPoint(connectAccessPoint);
                        item.itemType = AppConstants.ApItemType.ZOOMY;
                    } else {
                        item.clearConnection();
                    }
                }
            }
        }
    }
}
