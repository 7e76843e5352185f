/*
 * Probes whether the current Wi-Fi network reaches the internet, sits behind a login portal, or
 * fails. startCheck resets shared state, stamps a new testId, runs one ProbeTask on a background
 * thread and schedules a TimeoutTask. The probe picks a check by WifiType. Some types first ask a
 * portal endpoint to grant access, and every path ends in checkConnection, which fetches
 * SUCCESS_URL without following redirects and classifies the reply. Both tasks post their
 * ApTestInfo to resultHandler, which drops results with a stale testId or that arrive after
 * finished is set, delivers the first deciding result to the listener, then resets.
 */
package com.obnelio.wifilib.wificore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.common.util.ThreadUtils;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.ApTestInfo;
import com.obnelio.wifilib.cloud.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ConnectivityChecker {

    /**
     * Probe target for every check; ApTestInfo stores it as testUrl, and its string form keys
     * results.
     */
    public final String SUCCESS_URL = "http://www.apple.com/library/test/success.html";
    /**
     * Expected body of SUCCESS_URL; hasBody compares the trimmed response against it, and any
     * other body counts as a portal page.
     */
    private static String SUCCESS_PAGE = "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>";
    /**
     * One ApTestInfo per test URL for the current test, keyed by URL string; reset clears it and
     * ResultHandler scans it for the all-FAIL rule.
     */
    private HashMap<String, ApTestInfo> results = new HashMap<String, ApTestInfo>();
    /**
     * Futures of the current probe and timeout, kept so reset can cancel them.
     */
    private ArrayList<Future<?>> tasks = new ArrayList<Future<?>>();
    /**
     * Atomic because TimeoutTask reads it on a background thread while ResultHandler sets it;
     * startCheck clears it after reset.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private ResultListener listener;
    /**
     * Set to the current time on each reset; every ApTestInfo carries the testId it was made with,
     * so results from an earlier test can be told apart and dropped.
     */
    private long testId;
    private String tag;
    /**
     * Milliseconds ProbeTask sleeps before probing.
     */
    private long retryDelayMillis = 250;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * TimeoutTask fires this long after startCheck, i.e. 20 s.
     */
    private long timeoutMillis = 20000;

    public String getTag() {
        return tag;
    }


    /**
     * Clears tag and results, restamps testId, drops queued result messages and cancels pending
     * tasks with interruption. It runs at the start of each check and right after a result is
     * delivered, so nothing from a finished test can report again.
     */
    private void reset() {

        tag = "";

        results.clear();
        testId = System.currentTimeMillis();

        // Queued messages of the old test go here; any posted later still fail the testId check in
        // ResultHandler.
        resultHandler.removeCallbacksAndMessages(null);

        if (tasks.size() > 0) {
            for (Future<?> task : tasks) {
                // Interrupts a probe still in its sleep; a probe past that point may still post,
                // but its testId no longer matches.
                task.cancel(true);
            }
        }

        tasks.clear();
    }

    /**
     * Starts a check of ssid: one probe of SUCCESS_URL plus a timeout, both carrying the fresh
     * testId. Calling it again abandons the previous check through reset.
     */
    public void startCheck(ResultListener listener, String ssid, ZoomyWifiConstant.WifiType wifiType) {

        reset();
        // Cleared after reset so the previous test's finished flag doesn't block this one's
        // results.
        finished.set(false);

        Logger.debug("%s 开始进行网络测试", ssid);

        this.listener = listener;
        this.tag = ssid;

        try {
            ApTestInfo result = new ApTestInfo(testId, ssid, SUCCESS_URL);
            // Registered before the probe runs so the all-FAIL scan sees this URL; the probe later
            // updates this same object.
            results.put(result.testUrl.toString(), result);
            Future<?> task = ThreadUtils.submitAsync(new ProbeTask(result, wifiType));
            tasks.add(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            // The timeout gets its own ApTestInfo with the same testId and is never put in
            // results, so a timeout takes no part in the all-FAIL scan.
            ApTestInfo result = new ApTestInfo(testId, ssid, SUCCESS_URL);

            ScheduledFuture<?> task = ThreadUtils.scheduleDelayed(new TimeoutTask(result), timeoutMillis);
            tasks.add(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Types other than the three named fall through to the plain checkConnection. A null wifiType
     * throws NullPointerException at the first equals call.
     */
    public ZoomyWifiConstant.APCheckResult checkByType(URL url, ZoomyWifiConstant.WifiType wifiType) {
        //根据探测到的协议类型进行不同类型未的内网AP的检查
        Logger.info("doAPCheckConnect");

        ZoomyWifiConstant.APCheckResult result;

        if (wifiType.equals(ZoomyWifiConstant.WifiType.ZOOMY_WIFI))
            result = checkZoomy(url);
        else if (wifiType.equals(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI))
            result = checkDefault(url);
        else if (wifiType.equals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI))
            result = checkAirport(url);
        else
            result = checkConnection(url);

        return result;
    }

    public ZoomyWifiConstant.APCheckResult checkDefault(URL url) {
        //默认检查方法
        return checkConnection(url);
    }

    /**
     * Returns a first SUCCESS as is. Otherwise asks the portal endpoint for internet access, with
     * the stored app token and package name. On status "success" with a non-empty url, it sends
     * one request to that url without following redirects, logs the code, and then checks again.
     * The second check's outcome is returned whether the portal call worked or threw.
     */
    public ZoomyWifiConstant.APCheckResult checkAirport(URL url) {
        ZoomyWifiConstant.APCheckResult result = checkConnection(url);

        String redirectUrl = null;
        String strResult = null;
        if (result == ZoomyWifiConstant.APCheckResult.SUCCESS)
            result = ZoomyWifiConstant.APCheckResult.SUCCESS;
        else {
            try {
                String token = Prefs.getString(ZoomyWifiConstant.Keys.appToken, "");
                String packageName = AppContext.getContext().getPackageName();
                // The token is URL-encoded as UTF-8; the package name is appended unencoded.
                String httpURL = "http://10.20.21.22/GetInternetBySdk.php?token=" + URLEncoder.encode(token, "UTF-8") + "&pname=" + packageName;


                strResult = HttpClient.get(httpURL);

                if (strResult != null) {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // getString throws JSONException when a key is missing, which the catch below
                    // logs before the recheck.
                    String status = jsonObject.getString("status");
                    redirectUrl = jsonObject.getString("url");
                    if (status.equals("success") && !TextUtils.isEmpty(redirectUrl)) {
                        URL urlRedirect = new URL(redirectUrl);

                        Logger.info(urlRedirect);

                        HttpURLConnection conn = (HttpURLConnection) urlRedirect.openConnection();
                        conn.setInstanceFollowRedirects(false);
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setUseCaches(false);

                        // getResponseCode sends the request; the status code is only logged.
                        int retCode = conn.getResponseCode();
                        conn.disconnect();

                        Logger.info(retCode);
                    }
                }
            } catch (Exception e) {
                Logger.error("error" + e);
            }

            // The portal call only matters through its effect on the network; this check decides
            // the result.
            result = checkConnection(url);
        }
        return result;
    }

    /**
     * Opens SUCCESS_URL without following redirects; with no Location header it is a plain check.
     * With one, the redirect host is taken as the portal: its ad page URL is saved in Prefs, and
     * its access endpoint is called with token, time and package name. Every path returns a fresh
     * checkConnection.
     */
    public ZoomyWifiConstant.APCheckResult checkZoomy(URL url) {
        ZoomyWifiConstant.APCheckResult result;
        Logger.info("doZoomyWifiConntect");

        try {
            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);

            // getHeaderField makes the connection; an empty or missing Location means there was no
            // redirect.
            if (TextUtils.isEmpty(conn.getHeaderField("Location"))) {
                Logger.info("empty location");
                conn.disconnect();
                return checkConnection(url);
            }

            URL urlRedirect = new URL(conn.getHeaderField("Location"));
            conn.disconnect();
            Logger.info("开始连接url:" + url);
            Logger.info("跳转链接url" + urlRedirect.getHost());

            // Built from the redirect host only, so the port and path of the Location are dropped.
            String adUrl = "http://" + urlRedirect.getHost() + "/wifibox/udisk/web/index.html";

            Logger.info(adUrl);
            Prefs.putString(ZoomyWifiConstant.Keys.freeWifiInnerAdPage, adUrl);

            String token = Prefs.getString(ZoomyWifiConstant.Keys.appToken, "");
            // Stored time is in milliseconds and sent in seconds, e.g. 3600000 becomes 3600.
            long time = Prefs.getLong(ZoomyWifiConstant.Keys.freeWifiTime, ZoomyWifiConstant.defaultFreeWifiTime) / 1000;
            String pName = AppContext.getContext().getPackageName();

            String httpURL = "http://" + urlRedirect.getHost() + "/wifibox/udisk/web/util/GetInternetBySdk.php?token=" + URLEncoder.encode(token, "UTF-8") + "&time=" + time + "&pname=" + pName;


            Logger.info(httpURL);

            String strResult = HttpClient.get(httpURL);

            if (strResult == null) {
                Logger.info("result is null");

                result = checkConnection(url);
                return result;
            }

            // A reply that isn't a JSON object, or lacks status, throws and is logged before the
            // recheck.
            JSONObject jsonObject = new JSONObject(strResult);
            String status = jsonObject.getString("status");

        } catch (Exception e) {
            Logger.error("error" + e);
        }
        result = checkConnection(url);
        return result;
    }

    /**
     * Reads the body only when Transfer-Encoding contains chunked, unwrapping gzip if
     * Content-Encoding says so. With that body, the success page gives SUCCESS, another page with
     * a 2xx or 3xx code gives LOGIN, and any other code gives FAIL. Without it, 3xx gives LOGIN,
     * 2xx reads the body and gives SUCCESS or LOGIN the same way, and other codes give FAIL. Any
     * exception leaves UNKNOWN, which is returned as FAIL.
     */
    private ZoomyWifiConstant.APCheckResult checkConnection(URL url) {

        Logger.info("checkConnection");
        ZoomyWifiConstant.APCheckResult result = ZoomyWifiConstant.APCheckResult.UNKNOWN;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);

            boolean chunked = false;

            // getHeaderField connects and waits for the headers, so a timeout or refused
            // connection throws here into the catch.
            String peHeader = conn.getHeaderField("Transfer-Encoding");
            if (peHeader != null) {
                peHeader = peHeader.toLowerCase(Locale.US);
                if (peHeader.contains("chunked")) {
                    chunked = true;
                }
            }

            if (chunked) {

                boolean hasGzipEncoding = false;

                String ceHeader = conn.getHeaderField("Content-Encoding");
                if (ceHeader != null) {
                    ceHeader = ceHeader.toLowerCase(Locale.US);
                    if (ceHeader.contains("gzip")) {
                        hasGzipEncoding = true;
                    }
                }

                if (hasGzipEncoding) {
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
            }

            String retCodeString = null;
            // Classified by the first digit of the string, e.g. 302 starts with "3" and counts as
            // a redirect to a login page.
            int retCode = conn.getResponseCode();
            Logger.info("retCode" + retCode);
            retCodeString = String.valueOf(retCode);

            //联网状态测试

            if (is != null) {
                //尝试读取页面内容
                result = ZoomyWifiConstant.APCheckResult.SUCCESS;
                // hasBody is true when the body differs from SUCCESS_PAGE.
                if (hasBody(is)) { //页面内容不是预期的Success页面，则按状态码判断
                    if (retCodeString.startsWith("3")) {
                        result = ZoomyWifiConstant.APCheckResult.LOGIN;
                    } else if (retCodeString.startsWith("2")) {
                        result = ZoomyWifiConstant.APCheckResult.LOGIN;
                    } else {
                        result = ZoomyWifiConstant.APCheckResult.UNKNOWN;
                    }
                } else { //页面内容就是Success页面
                    result = ZoomyWifiConstant.APCheckResult.SUCCESS;
                }
            } else {
                Logger.info("url:%s InputStream null", url);

                // Replaced below for 2xx and 3xx codes.
                result = ZoomyWifiConstant.APCheckResult.FAIL;
                if (retCodeString.startsWith("3")) {
                    result = ZoomyWifiConstant.APCheckResult.LOGIN;
                } else if (retCodeString.startsWith("2")) {
                    // A page that is not the success page is a portal's login page.
                    result = hasBody(conn.getInputStream()) ? ZoomyWifiConstant.APCheckResult.LOGIN
                            : ZoomyWifiConstant.APCheckResult.SUCCESS;
                } else {
                    result = ZoomyWifiConstant.APCheckResult.UNKNOWN;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        // UNKNOWN is never returned; callers only see SUCCESS, LOGIN or FAIL.
        if (result == ZoomyWifiConstant.APCheckResult.UNKNOWN) {
            result = ZoomyWifiConstant.APCheckResult.FAIL;
        }

        return result;
    }


    /**
     * Reads is to the end, decodes it as UTF-8 and returns true when the trimmed text differs from
     * SUCCESS_PAGE. It returns false when the page matches or when reading or decoding throws, so
     * a failed read is treated like the success page. readFully closes the stream.
     */
    private boolean hasBody(InputStream is) {
        boolean ret = false;
        try {
            byte[] rawHtml = readFully(is);

            String respHtml = new String(rawHtml, "UTF-8");
            Logger.debug("response:" + respHtml);
            if (!SUCCESS_PAGE.equals(respHtml.trim())) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies the stream to its end in 1024-byte chunks and closes it; an empty stream yields a
     * zero-length array.
     */
    public static byte[] readFully(InputStream is) throws IOException {
        final int bufferSize = 1024;
        byte[] bytes = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int readCount;
        while ((readCount = is.read(bytes)) != -1) {
            baos.write(bytes, 0, readCount);
        }
        baos.close();
        is.close();
        byte[] returnBytes = baos.toByteArray();
        return returnBytes;
    }


    /**
     * Called on resultHandler's thread at most once per test, with the deciding ApTestInfo.
     */
    public interface ResultListener {
        void onResult(ApTestInfo info);
    }

    /**
     * Background probe: sleeps retryDelayMillis, runs checkByType, stores the code in the shared
     * ApTestInfo and posts it as message 1000. Any exception, including the interrupt from reset's
     * cancel, ends it silently and leaves the timeout to report.
     */
    private class ProbeTask implements Runnable {

        ApTestInfo result;
        ZoomyWifiConstant.WifiType wifiType;

        public ProbeTask(ApTestInfo info, ZoomyWifiConstant.WifiType wifiTypeIn) {
            result = info;
            wifiType = wifiTypeIn;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(retryDelayMillis);
                result.resultCode = checkByType(result.testUrl, wifiType);
                Message message = new Message();
                message.what = 1000;
                message.obj = result;

                resultHandler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs timeoutMillis after startCheck on a scheduler thread and posts TIMEOUT unless the test
     * has moved on.
     */
    private class TimeoutTask implements Runnable {

        ApTestInfo result;

        public TimeoutTask(ApTestInfo info) {
            this.result = info;
        }

        @Override
        public void run() {

            // reset restamps testId both when a new check starts and after a result is delivered,
            // so a mismatch means this timeout is stale.
            if (testId != result.testId) {
                Logger.debug("TimeoutRunnable 不是这次测试");
                return;
            }

            // Covers the window between ResultHandler accepting a result and reset restamping
            // testId.
            if (finished.get()) {
                Logger.debug("结果已经返回了，只是测试线程没取消");
                return;
            }

            Logger.debug("连通性测试已经超时");
            // This ApTestInfo belongs to the timeout alone, so writing its code leaves the probe's
            // untouched.
            result.resultCode = ZoomyWifiConstant.APCheckResult.TIMEOUT;

            Message message = new Message();
            message.what = 1000;
            message.obj = result;
            resultHandler.sendMessage(message);
        }
    }

    /**
     * Handler's no-argument constructor binds to the looper of the thread creating the checker, so
     * that thread needs a looper and all results are handled there.
     */
    final Handler resultHandler = new ResultHandler(this);

    /**
     * Holds the checker weakly so queued messages don't keep it alive; once it is collected,
     * messages are ignored.
     */
    private static class ResultHandler extends Handler {

        WeakReference<ConnectivityChecker> owner;

        ResultHandler(ConnectivityChecker owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ApTestInfo result = (ApTestInfo) msg.obj;
            ConnectivityChecker checker = owner.get();

            if (checker == null) {
                return;
            }

            if (checker.finished.get()) {
                Logger.info("这次测试已经结束了，结果已经返回了");
                return;
            }

            if (checker.testId != result.testId) {
                Logger.info("测试Id不通，忽略结果");
                return;
            }

            // Same URL key as in startCheck, so the probe's entry replaces the registered one.
            checker.results.put(result.testUrl.toString(), result);

            Logger.debug("" + result.toString());

            // SUCCESS, LOGIN and TIMEOUT each end the test at once. finished is set before the
            // listener call and reset follows, so later messages of this test are dropped.
            if (ZoomyWifiConstant.APCheckResult.SUCCESS == result.resultCode) {
                checker.finished.set(true);
                checker.listener.onResult(result);
                checker.reset();
            } else if (ZoomyWifiConstant.APCheckResult.LOGIN == result.resultCode) {
                checker.finished.set(true);
                checker.listener.onResult(result);
                checker.reset();
            } else if (ZoomyWifiConstant.APCheckResult.TIMEOUT == result.resultCode) {
                checker.finished.set(true);
                checker.listener.onResult(result);
                checker.reset();
            } else {

                // Other codes end the test only when every stored result is FAIL. startCheck
                // registers one URL, so a single FAIL probe already makes allFail true, e.g.
                // results {SUCCESS_URL: FAIL} hands FAIL to the listener.
                boolean allFail = true;
                for (Map.Entry<String, ApTestInfo> entry : checker.results.entrySet()) {
                    ApTestInfo info = entry.getValue();
                    allFail = allFail && (ZoomyWifiConstant.APCheckResult.FAIL == info.resultCode);
                }

                if (allFail) {
                    checker.finished.set(true);
                    checker.listener.onResult(result);
                    checker.reset();
                }
            }
        }
    }
}
