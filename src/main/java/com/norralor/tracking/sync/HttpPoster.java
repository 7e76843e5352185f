/*
 * Sends a DES-encrypted POST body and returns the decrypted reply, or null. getInstance lazily
 * creates one shared instance on first call. post encrypts the data with pwd, writes the Base64
 * text as the body, reads the whole reply, and decrypts it with the same pwd.
 */
package com.norralor.tracking.sync;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
  private static HttpPoster instance;

  public static HttpPoster getInstance() {
    if (instance == null) {
      instance = new HttpPoster();
    }
    return instance;
  }

  /**
   * pwd is the key for both encrypting the request and decrypting the response. Empty data is sent
   * as an empty body, because encrypt returns "" for it.
   */
  public String post(String url, String data, String pwd) {
    String encryptedString = DesCrypto.encrypt(data, pwd);
    Logger.logInfo("encryptedString" + encryptedString);
    Logger.logInfo("url" + url);
    HttpURLConnection urlc = null;
    try {
      urlc = (HttpURLConnection) (new URL(url)).openConnection();
      urlc.setRequestMethod("POST");
      urlc.setDoOutput(true);
      urlc.setDoInput(true);
      urlc.setRequestProperty("User-Agent", "Android");
      urlc.setConnectTimeout(15000);
      urlc.setReadTimeout(15000);
      urlc.setRequestProperty("Content-Type", "application/json");
      urlc.getOutputStream().write(encryptedString.getBytes());
      urlc.getOutputStream().flush();
      final int rspCode = urlc.getResponseCode();

      Logger.logInfo("-rspCode--" + rspCode + " " + url);
      // Status 400 or higher returns null without reading the body; the finally block still
      // disconnects.
      if (rspCode >= 400) return null;

      byte[] tmp = new byte[8192];
      BufferedInputStream is = new BufferedInputStream(urlc.getInputStream());
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      int n;
      while ((n = is.read(tmp)) > 0) bo.write(tmp, 0, n);

      bo.flush();
      String result = new String(bo.toByteArray());
      // decrypt returns "" when the reply cannot be decrypted, so such a reply falls through to
      // return null.
      if (!TextUtils.isEmpty(DesCrypto.decrypt(result, pwd))) {
        return DesCrypto.decrypt(result, pwd);
      }
    } catch (Exception e) {
      Logger.logWithDetail("csc", e);
    } finally {
      if (urlc != null) urlc.disconnect();
    }
    return null;
  }
}
