package com.obnelio.wifilib.cloud;

import com.norralor.tracking.sync.HttpPoster;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP calls of the Wi-Fi core; null when the request fails. */
public class HttpClient {

    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Posts the body DES-encrypted with the key and answers the decrypted reply. */
    public static String post(String url, String body, String key) {
        return HttpPoster.getInstance().post(url, body, key);
    }
}
