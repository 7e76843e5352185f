/*
 * Serializes bean payloads to JSON and posts them through HttpPoster to three endpoints, each with
 * its own key, then parses the reply as a ResponseBean. A reply whose ret is "0" counts as
 * success, and its uid is stored under "uid" in the tracking preferences. uploadEvents drains the
 * stored events in batches and deletes each batch once the server accepts it. Every entry point
 * returns false at once when there is no context or no network.
 */
package com.norralor.tracking.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norralor.tracking.bean.ConversionBean;
import com.norralor.tracking.bean.Event;
import com.norralor.tracking.bean.Events;
import com.norralor.tracking.bean.HeartBeatBean;
import com.norralor.tracking.bean.ResponseBean;
import com.norralor.tracking.db.EventDbHelper;

import java.util.ArrayList;
import java.util.List;

public class TrackingUploader {

  private static final String DOMAIN = "https://api.collector.example";

  private static final String URL_ACTIVATION = DOMAIN + "/api/actived";
  private static final String URL_HEARTBEAT = DOMAIN + "/api/hb";
  private static final String URL_EVENTS = DOMAIN + "/api/events";

  /**
   * Each endpoint is posted with its own key, and the server must decrypt with the same one.
   */
  private static final String PASS_ACTIVATION = "<activation-key>";
  private static final String PASS_HEARTBEAT = "<heartbeat-key>";
  private static final String PASS_EVENT = "<event-key>";

  /**
   * @return if success true
   */
  public static boolean sendActivation(Context context) {
    if (context == null) {
      return false;
    }
    if (!DeviceUtils.isNetworkAvailable(context)) {
      Logger.logInfo("networkd not avai");
      return false;
    }
    // This only posts work to the main thread, so the user agent may not yet be cached when the
    // bean below is loaded.
    DeviceUtils.cacheUserAgent(context); // cache useragent async

    try {
      ConversionBean conversionBean = new ConversionBean();
      conversionBean.loadConversionBean(context);
      Gson gson = new Gson();
      String json = gson.toJson(conversionBean);
      Logger.logInfo("sendjson:" + json);
      if (TextUtils.isEmpty(json)) {
        return false;
      }
      String result = HttpPoster.getInstance().post(URL_ACTIVATION, json, PASS_ACTIVATION);
      Logger.logInfo("post:" + result);
      // post returns null on HTTP errors, on network failures and on replies that cannot be
      // decrypted.
      if (result == null || TextUtils.isEmpty(result)) {
        return false;
      }

      ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
      if (responseBean == null) {
        return false;
      }

      // A null ret throws here; the catch below turns that into false.
      if (responseBean.ret.equals("0")) {
        Logger.logWithDetail("response uid", responseBean.uid);
        DeviceUtils.putLong(context, "uid", responseBean.uid);
        // On a successful activation, the "is_have_cached_referral" flag is reset to false through
        // the application context.
        DeviceUtils.putBoolean(context.getApplicationContext(), "is_have_cached_referral", false);
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Follows the same steps as sendActivation against the heartbeat endpoint, but leaves the
   * referral flag alone.
   */
  public static boolean uploadHeartbeat(Context context) {
    Logger.logInfo("uploadHeartbeat");
    if (context == null) {
      return false;
    }
    if (!DeviceUtils.isNetworkAvailable(context)) {
      Logger.logInfo("networkd not avai");
      return false;
    }
    DeviceUtils.cacheUserAgent(context);

    try {
      HeartBeatBean heartBeatBean = new HeartBeatBean();
      heartBeatBean.loadHb(context);
      Gson gson = new Gson();
      String json = gson.toJson(heartBeatBean);
      Logger.logInfo("sendjson:" + json);
      if (TextUtils.isEmpty(json)) {
        return false;
      }
      String result = HttpPoster.getInstance().post(URL_HEARTBEAT, json, PASS_HEARTBEAT);
      Logger.logInfo("post:" + result);
      if (result == null || TextUtils.isEmpty(result)) {
        return false;
      }

      ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
      if (responseBean == null) {
        return false;
      }

      Logger.logWithDetail("response code", responseBean.uid);
      if (responseBean.ret.equals("0")) {
        DeviceUtils.putLong(context, "uid", responseBean.uid);
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public static boolean uploadEvents(Context context) {
    Logger.logInfo("uploadEvents");
    if (context == null) {
      return false;
    }
    if (!DeviceUtils.isNetworkAvailable(context)) {
      Logger.logInfo("networkd not avai");
      return false;
    }

    EventDbHelper eventDbHelper = EventDbHelper.getInstance(context);
    long lastId = 0L;
    // Each pass asks the database for events given lastId, posts them, then sets lastId to the
    // batch's last id. For example, a batch with ids [4, 7, 9] makes the next query use 9.
    for (boolean end = false; !end; ) {
      List<Event> events = new ArrayList<Event>();
      List<Long> ids = new ArrayList<Long>();
      Gson gson = new Gson();
      eventDbHelper.queryEvents(events, ids, lastId);
      Logger.logDebug(events.size());
      // An empty batch is the normal exit and counts as success.
      if (events.size() == 0) {
        Logger.logInfo("uploadEvent success, completed");
        return true;
      }
      Events requestEvents = new Events(context);
      requestEvents.events = events;
      String json = gson.toJson(requestEvents);
      if (json == null) {
        Logger.logDebug("data is null");
        return false;
      }

      Logger.logDebug(json);

      String result = HttpPoster.getInstance().post(URL_EVENTS, json, PASS_EVENT);

      // A failed post stops the drain with false. Batches already accepted stay deleted.
      if (TextUtils.isEmpty(result)) {
        Logger.logWarning("uploadEvent: result empty");
        return false;
      }

      if (!TextUtils.isEmpty(result)) {
        ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
        if (responseBean == null) {
          return false;
        }

        Logger.logWithDetail("response code", responseBean.uid);
        // When ret is not "0", the batch stays in the database but lastId still advances, so the
        // loop moves on past it.
        if (responseBean.ret.equals("0")) {
          eventDbHelper.deleteEvents(ids);
          DeviceUtils.putLong(context, "uid", responseBean.uid);
        }

        int index = ids.size() - 1;
        // index is negative only when events came back without matching ids. That ends the loop
        // and reaches the final return true.
        if (index < 0) {
          end = true;
        } else {
          lastId = ids.get(index);
        }
      }
    }

    Logger.logDebug("uploadEvent success, nothing");
    return true;
  }

  /**
   * upload one event
   *
   * @return true if success
   */
  public static boolean uploadEvent(Context context, Event event) {
    // Posts a single event in the same envelope as the batch upload, without reading or deleting
    // anything in the database.
    if (event == null) {
      Logger.logInfo("uploadEvent");
      return false;
    }
    if (context == null) {
      return false;
    }
    if (!DeviceUtils.isNetworkAvailable(context)) {
      Logger.logInfo("networkd not avai");
      return false;
    }

    try {
      Events events = new Events(context);
      events.events.add(event);
      Gson gson = new Gson();
      String json = gson.toJson(events);
      Logger.logInfo("send json" + json);
      if (TextUtils.isEmpty(json)) {
        return false;
      }
      String result = HttpPoster.getInstance().post(URL_EVENTS, json, PASS_EVENT);
      Logger.logInfo("post:" + result);
      if (result == null || TextUtils.isEmpty(result)) {
        return false;
      }

      ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
      if (responseBean == null) {
        return false;
      }

      Logger.logWithDetail("response code", responseBean.ret);
      // Success needs ret "0"; any other value, or any exception, returns false.
      if (responseBean.ret.equals("0")) {
        DeviceUtils.putLong(context, "uid", responseBean.uid);
        return true;
      }
    } catch (Exception e) {
      Logger.logWarning(e);
    }
    return false;
  }
}
