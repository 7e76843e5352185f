/*
 * Handles one ad click: a Play Store link opens the store app directly, while any other link is
 * tracked, stored as a conversion on a background task, and loaded in a new WebView. That
 * WebView's client keeps following each navigation itself until one reaches a store link. Its
 * download listener passes file downloads to the system DownloadManager. clickSource and
 * clickExtra are written only for non-store clicks and read when the store opens, so the store
 * event carries the latest non-store click's source.
 */
package hybrid.modules.adclick;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import braneno.analytics.Analytics;
import braneno.util.Logger;

import hybrid.cache.TaskRunner;
import hybrid.database.AdCacheStore;
import hybrid.database.ConversionBean;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdClickHandler {
    /**
     * Static and shared by every instance: each WebView made by createWebView is added here and
     * nothing in this class removes entries, while the soft references let unused views be
     * reclaimed under memory pressure.
     */
    private static Set<SoftReference<WebView>> webViews = new HashSet<>();
    private WebView webView;
    private Context context;
    private WindowManager windowManager;
    private String clickSource;
    private String clickExtra;

    public static AdClickHandler create(Context context) {
        return new AdClickHandler(context);
    }

    public AdClickHandler(Context context) {
        this.context = context;
        initWindowManager();
    }

    public void initWindowManager() {
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }


    /**
     * A direct store link skips tracking and conversion saving, and openPlayStore then names its
     * event from the previous click's fields; on a fresh handler clickSource is null and the event
     * becomes "Jump_To_Google_Success_null".
     */
    public void handleAdClick(String url, String source, String packageName, String extra) {
        Logger.logInfo("onAdClick:" + url);
        if (isPlayStoreUrl(url)) {
            openPlayStore(url);
        } else {
            clickSource = source;
            clickExtra = extra;
            Analytics.trackEvent("Ad_Click_" + source);
            Analytics.sendZoomEvent("Ad_Click_" + source, extra);

            Logger.logInfo("update click data");
            // The task gets the application context, so the background write does not keep the
            // caller's context alive.
            TaskRunner.submit(new ConversionTask(context.getApplicationContext(), packageName, extra, source));
            // Follow the click URL in a hidden WebView until it reaches the store
            createWebView();
            // Each non-store click builds a new WebView; the earlier one stays reachable only
            // through the static set.
            webView.loadUrl(url);
        }
    }


    private void createWebView() {
        webView = new WebView(context);
        webViews.add(new SoftReference<WebView>(webView));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfo("shouldOverrideUrlLoading:" + url);
            if (isPlayStoreUrl(url)) {
                openPlayStore(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logInfo("onPageFinished:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logInfo("onReceivedError:" + failingUrl + " " + errorCode + " " + description);
        }

    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Logger.logInfo("onDownloadStart:" + url);
            startDownload(url);
        }
    };


    private static boolean isPlayStoreUrl(String url) {
        boolean isGP = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            isGP = "play.google.com".equals(host) ||
                    "market.android.com".equals(host) ||
                    "market".equals(scheme);
        }
        return isGP;
    }

    private void openPlayStore(String url) {
        Analytics.trackEvent("Jump_To_Google_Success_" + clickSource);
        Analytics.sendZoomEvent("Jump_To_Google_Success_" + clickSource, clickExtra);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // NEW_TASK is required because context may be an application or service context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Prefer the Play Store app when it can handle the link
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        // When the Play Store app is among the handlers the intent is made explicit to its
        // activity; otherwise the system picks the handler for the plain ACTION_VIEW intent.
        for (ResolveInfo resolveInfo : apps) {
            if ("com.android.vending".equals(resolveInfo.activityInfo.packageName)) {
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                break;
            }
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start, for example when nothing can handle the URI, is only logged, and the
            // success event above has already been sent.
            Logger.logDebug(e);
        }
    }


    private void startDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Above API 13 the visibility setter is used; older releases only offer the
            // running-notification flag.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setShowRunningNotification(true);
            }
            // The id returned by enqueue is discarded, so the download is not followed up here.
            downloadManager.enqueue(request);
        }
    }


    /**
     * Captures the click's package, extra and source at click time so the write on the TaskRunner
     * thread stores those values.
     */
    public static class ConversionTask implements Runnable {
        private final Context context;
        private final String packageName;
        private final String extra;
        private final String source;

        public ConversionTask(Context context, String packageName, String extra, String source) {
            this.context = context;
            this.packageName = packageName;
            this.extra = extra;
            this.source = source;
        }

        @Override
        public void run() {
            AdCacheStore.getInstance(context).saveConversion(new ConversionBean(packageName, extra, source));
        }
    }


}
