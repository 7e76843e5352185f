/*
 * Broadcast receiver with two jobs. When a connectivity change leaves a connected active network,
 * it starts TrackingIntentService with the retry action so stored data is sent while online. When
 * the Play Store install referrer arrives, it hands the intent to Google Analytics'
 * CampaignTrackingReceiver and then decodes and parses the referrer query string. If parsing
 * yields any entry, it saves the known campaign keys through DeviceUtils, sets the cached-referral
 * flag and asks the service to send activation.
 */
package com.norralor.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.norralor.tracking.sync.DeviceUtils;
import com.norralor.tracking.sync.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class TrackingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            //在线时自动分发缓存的数据给服务器，因为网络没连上时分发无用
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no network at all, hence the
                // null check before isConnected.
                if(activeNetwork != null && activeNetwork.isConnected()) {
                    Intent service = new Intent(context, TrackingIntentService.class);
                    service.setAction(TrackingIntentService.ACTION_SEND_RETRY);
                    context.startService(service);
                }
            } else if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {//获取安装渠道
                // Forwarding the same intent lets Google Analytics record the campaign as well,
                // before this receiver does its own parsing.
                CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
                campaignTrackingReceiver.onReceive(context, intent);
                String str = intent.getStringExtra("referrer");
                String referrer = null;

                if (str != null && !TextUtils.isEmpty(str)) {
                    try {
                        // The whole referrer extra is decoded here, and parseQueryString then
                        // decodes each key and value once more.
                        referrer = URLDecoder.decode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("referrer", referrer);
                    Logger.logInfo("referrer:" + referrer);

                    // An empty decoded referrer ends processing without setting the flag or
                    // starting the service.
                    if (TextUtils.isEmpty(referrer)) {
                        return;
                    } else {
                        // Activation is requested only when the parsed map has at least one entry.
                        if (storeCampaignParams(context, parseQueryString(referrer))) {
                            DeviceUtils.putBoolean(context.getApplicationContext(), "is_have_cached_referral", true);
                            Intent service = new Intent(context, TrackingIntentService.class);
                            service.setAction(TrackingIntentService.ACTION_SEND_ACTIVATION);
                            context.startService(service);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies up to six known keys from the map into DeviceUtils under the same names; a key absent
     * from the map leaves any earlier saved value unchanged.
     */
    private boolean storeCampaignParams(Context context, final LinkedHashMap<String, String> params) {
        if (params != null && params.size() > 0) {
            context = context.getApplicationContext();
            String str = params.get("utm_source");
            if (str != null) {
                DeviceUtils.putString(context, "utm_source", str);
            }

            str = params.get("utm_medium");
            if (str != null) {
                DeviceUtils.putString(context, "utm_medium", str);
            }

            str = params.get("utm_term");
            if (str != null) {
                DeviceUtils.putString(context, "utm_term", str);
            }

            str = params.get("utm_content");
            if (str != null) {
                DeviceUtils.putString(context, "utm_content", str);
            }

            str = params.get("utm_campaign");
            if (str != null) {
                DeviceUtils.putString(context, "utm_campaign", str);
            }

            str = params.get("af_siteid");
            if (str != null) {
                DeviceUtils.putString(context, "af_siteid", str);
            }

            // Returns true for any non-empty map, even one holding none of the six keys: foo=bar
            // stores nothing yet still returns true.
            return true;
        }

        return false;
    }

    /**
     * Splits on & and then on the first = of each part. For example,
     * utm_source=google&utm_medium=cpc&x=a=b&y maps utm_source to google, utm_medium to cpc, x to
     * a=b and y to an empty string. A repeated key keeps its first position but takes the last
     * value. Null or blank input gives an empty map, and a decoding error stops the loop and
     * returns the pairs parsed so far.
     */
    public static LinkedHashMap<String, String> parseQueryString(final String queryString) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        if (queryString != null) {
            try {
                if (queryString.trim().length() > 0) {
                    String[] param = queryString.split("&");
                    final int len = param.length;
                    for (int i = 0; i < len; i++) {
                        String[] pair = param[i].split("=", 2);
                        linkedHashMap.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return linkedHashMap;
    }
}
