/*
 * Loads a check page in a WebView created here, with JavaScript on and network images blocked, and
 * reports through the TaskListener. onComplete fires when the probe URL finishes with no redirect
 * since its start. It also fires when, for AIRPORT_WIFI or WIFI_ID_WIFI, a finished page's host
 * and path match that type's portal page, after an ad page URL is saved in Prefs. Each
 * loadCheckPage makes a fresh WebView, tracked softly in a static set, and one shared client keeps
 * redirects inside the view.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.listener.TaskListener;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class WebViewCheckHelper {

    private Context context;
    private WebView webView;
    private WindowManager windowManager;
    /**
     * Static, so shared by every helper; each created WebView is added as a soft reference, and
     * nothing here removes entries.
     */
    private static Set<SoftReference<WebView>> liveViews = new HashSet<SoftReference<WebView>>();
    private TaskListener listener;
    private ZoomyWifiConstant.WifiType wifiType;


    public static WebViewCheckHelper create(Context context) {

        return new WebViewCheckHelper(context);
    }

    public WebViewCheckHelper(Context context) {

        this.context = context;

        initWindowManager();
    }

    //init窗口管理
    public void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    //init load页面
    public void loadCheckPage(String url, ZoomyWifiConstant.WifiType wifiTypeIn, TaskListener listenerIn) {

        Logger.info("WifiCheckWebviewHelper test");
        Logger.info(url);
        Logger.info(wifiTypeIn.toString());

        // Each call replaces the WebView field, so the previous view stays reachable only through
        // liveViews.
        createWebView();

        // Both are set before loadUrl so the first onPageFinished sees this call's values; as
        // single fields, callbacks from an older WebView use the newest ones.
        listener = listenerIn;
        wifiType = wifiTypeIn;

        webView.loadUrl(url);

    }

    private void createWebView() {
        //使用webview  获取url等
        webView = new WebView(context);

        //把所有的webview放到softreference中
        liveViews.add(new SoftReference<>(webView));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(client);
    }

    /**
     * One client for every WebView this helper creates, so lastState is shared across them.
     */
    private WebViewClient client = new WebViewClient() {
        private final int stateStarted = 1;
        private final int stateRedirected = 2;
        private int lastState;

        /**
         * 网页开始加载调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            lastState = stateStarted;
        }

        /**
         * 当Url需要重定向，就会调用这个方法，当然你可以这里动手脚
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("shouldOverrideUrlLoading:" + url);
            lastState = stateRedirected;
            // Loading the URL in the same view and returning true keeps each redirect inside this
            // WebView and marks lastState as redirected.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished:" + url);
            Logger.info("webViewPreviousState" + lastState);

            // stateStarted means no redirect passed through shouldOverrideUrlLoading since the
            // page began loading. The full URL must match exactly, query included.
            if (lastState == stateStarted && url.equals(new String("http://www.apple.com/library/test/success.html"))) {

                if (listener != null) {
                    listener.onComplete();
                }
            }

            URL urlWithoutQuery = null;
            try {
                urlWithoutQuery = new URL(url);
                String urlString = "http://" + urlWithoutQuery.getHost() + urlWithoutQuery.getPath();

                Logger.info(urlString);

                // wifiType is set on every load; a null one would already have thrown at toString
                // in loadCheckPage.
                if (wifiType.equals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI))//处理airport免费wifi回调
                {
                    if (urlString.equals(new String("http://10.20.21.22/airport.php"))) {

                        Logger.info("AIRPORT_WIFI");

                        String strAirportURL = "http://10.20.21.22/pray.html";

                        // A fixed page is stored for this type, not the URL that finished.
                        Prefs.putString(ZoomyWifiConstant.Keys.freeWifiInnerAdPage, strAirportURL);

                        if (listener != null)
                            listener.onComplete();
                    }
                }

                if (wifiType.equals(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI))//处理默认wifi回调
                {
                    if (urlString.equals(new String("http://applink.wifi.id/internetHome.php"))) {

                        Logger.info("WIFI_ID_WIFI");
                        Logger.info(urlString);

                        // Stores the full finished URL, query included, not the trimmed form that
                        // was matched.
                        Prefs.putString(ZoomyWifiConstant.Keys.freeWifiInnerAdPage, url);

                        if (listener != null)
                            listener.onComplete();
                    }
                }

            } catch (MalformedURLException e) {
                // A URL with no handler for its scheme lands here and is only printed, so no
                // type-specific callback runs.
                e.printStackTrace();
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged; the listener is never told of a failure.
            Logger.info("onReceivedError:" + failingUrl + " " + errorCode + " " + description);
        }
    };
}
