/*
 * Runs asynchronous HTTP GET requests on one shared OkHttpClient with a 30-second connect timeout
 * and delivers each outcome on the main thread. fetch enqueues the call, and OkHttp's callback
 * thread turns the outcome into a result. Status 200 gives code 1 with the body text; any other
 * status, or an I/O failure, gives code 0 with a fixed message. The result is then posted through
 * a main-looper Handler.
 */
package braneno.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;

public class HttpRequester {
    private static final OkHttpClient client;

    static {
        client = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).build();
    }

    private static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * These hold only the most recent request; each fetch overwrites them.
     */
    private Call call;
    private Request request;
    private Handler handler = new Handler(Looper.getMainLooper());

    private HttpRequester() {
    }

    private static HttpRequester instance = new HttpRequester();

    public static HttpRequester getInstance() {
        return instance;
    }

    public void fetch(String url, final ResultCallback callback) {
        // no-store asks that neither the request nor its response be kept in a cache.
        request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .get().url(url).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
                    Log.i("===", result);
                    notifySuccess(callback, result);
                } else {
                    // Bodies from other status codes are closed unread so the connection is
                    // released; a 200 body is closed by string().
                    response.close();
                    notifyFailure(callback, null);
                }
            }
        });
    }

    /**
     * The exception is not passed on; callers see only code 0 and the text "request failure".
     */
    private void notifyFailure(final ResultCallback callback, Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.getResult(0, "request failure");
            }
        });
    }

    private void notifySuccess(final ResultCallback callback, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.getResult(1, result);
            }
        });
    }

    public interface ResultCallback {
        void getResult(int resultCode, Object object);
    }
}
