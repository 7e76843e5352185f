/*
 * The search point is posted as JSON to the map server on a background thread, the reply is parsed
 * into a PointsResponse, and the outcome is handed back through the callback on the main thread. A
 * failed post, an unparseable reply and any ret other than "0" all end in the same onError call
 * with code -1.
 */
package com.obnelio.wifi.map.bizhandler;

import com.google.gson.Gson;
import com.obnelio.common.util.ThreadUtils;
import com.obnelio.wifilib.cloud.HttpClient;
import com.obnelio.wifilib.cloud.ResponseCallback;

import java.util.List;

/** Asks the free-Wi-Fi map server for the shared access points around a point. */
public class MapBizHandler {
    private static final String POINTS_URL = "http://map.example/wifi/points";
    private static final String KEY = "wifi:map:key";

    /**
     * One Gson instance serializes the request and parses the reply for every request made through
     * this handler.
     */
    private final Gson gson = new Gson();

    /** Answers on the main thread: the points, or -1 when the server could not be asked. */
    public void requestAccessPoints(final MapProtocol.LocationBean location,
                                    final ResponseCallback<List<MapProtocol.MapAccessPointBean>> callback) {
        ThreadUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                MapProtocol.PointsResponse answer = null;
                // Gson reports malformed JSON with runtime exceptions, so catching
                // RuntimeException gives a bad reply the same null answer as a post that returned
                // null.
                try {
                    String reply = HttpClient.post(POINTS_URL, gson.toJson(location), KEY);
                    answer = reply == null ? null : gson.fromJson(reply, MapProtocol.PointsResponse.class);
                } catch (RuntimeException e) {
                    answer = null;
                }
                // Copies the answer into a final local so the main-thread runnable can read it.
                final MapProtocol.PointsResponse result = answer;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a non-null answer whose ret is exactly "0". For example,
                        // ret "1" or a missing ret both take the error branch. On success, points
                        // is passed on as parsed and may be null.
                        if (result == null || !"0".equals(result.ret)) {
                            callback.onError(-1, "map points unavailable");
                        } else {
                            callback.onSuccess(result.points);
                        }
                    }
                });
            }
        });
    }
}
