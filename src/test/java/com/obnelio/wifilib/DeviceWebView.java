package com.obnelio.wifilib;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Android's WebView as the device plays it, for tests that give it in @Config(shadows): a loaded
 * page is fetched (through the JVM's proxy settings, as the app's own requests), and the view's
 * WebViewClient hears onPageStarted, then shouldOverrideUrlLoading for a redirect or
 * onPageFinished for a page, or onReceivedError when nothing answers.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    @RealObject
    private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        final WebViewClient client = getWebViewClient();
        main.post(() -> client.onPageStarted(view, url, null));
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                final String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code / 100 == 3 && location != null) {
                    main.post(() -> {
                        if (!client.shouldOverrideUrlLoading(view, location)) {
                            view.loadUrl(location);
                        }
                    });
                } else {
                    main.post(() -> client.onPageFinished(view, url));
                }
            } catch (Exception e) {
                main.post(() -> client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url));
            }
        }, "device-webview").start();
    }
}
