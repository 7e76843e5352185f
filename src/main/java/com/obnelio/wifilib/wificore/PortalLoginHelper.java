/*
 * Loads a portal login page in a WebView created here, with JavaScript on and network images
 * blocked. It calls the TaskListener's onComplete when a finished page's host and path match one
 * fixed login-check address. Each loadLoginPage creates a fresh WebView and records a soft
 * reference to it in a static set. One shared WebViewClient keeps redirects inside the view by
 * reloading them itself.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.listener.TaskListener;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class PortalLoginHelper {

    private Context context;
    private WebView webView;
    private WindowManager windowManager;
    /**
     * Static, so shared by every helper; each created WebView is added as a soft reference, and
     * nothing here removes entries.
     */
    private static Set<SoftReference<WebView>> liveViews = new HashSet<SoftReference<WebView>>();
    private TaskListener listener;


    public static PortalLoginHelper create(Context context) {

        return new PortalLoginHelper(context);
    }

    public PortalLoginHelper(Context context) {

        this.context = context;

        initWindowManager();
    }

    //init窗口管理
    public void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    //init load页面
    public void loadLoginPage(String url, TaskListener listenerIn) {

        Logger.info("WifiCheckWebviewHelper test");
        Logger.info(url);

        // Each call makes a new WebView and replaces the field, so the previous view stays
        // reachable only through liveViews.
        createWebView();

        // Set before loadUrl so the first onPageFinished already sees it; being one field,
        // callbacks from an earlier WebView report to the newest listener.
        listener = listenerIn;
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
     * One client for every WebView this helper creates, so lastState is shared across them and is
     * only logged.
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
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished:" + url);
            Logger.info("webViewPreviousState" + lastState);

            URL urlWithoutQuery = null;
            try {
                urlWithoutQuery = new URL(url);
                String urlString = "http://" + urlWithoutQuery.getHost() + urlWithoutQuery.getPath();

                Logger.info(urlString);

                if (urlString.equals("http://welcome2.wifi.id/authnew/login/check_login.php")) {

                    Logger.info("AIRPORT_WIFI");
                    // Fires each time the matching page finishes, so it can run more than once per
                    // load.
                    if (listener != null)
                        listener.onComplete();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; the listener is never told of a failure.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.info("onReceivedError:" + failingUrl + " " + errorCode + " " + description);
        }
    };
}
