package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

import java.util.List;

/** The access points of a scan, with the one connected or being connected. */
public interface AccessPointListener {
    void onResult(List<AccessPoint> accessPoints, ConnectAccessPoint connectAccessPoint);
}
