/*
 * Fetches a configuration from the server on the service's worker thread and stores it in
 * preferences under the key 500_300. That same entry supplies the version sent in the request,
 * which becomes the ts query parameter. The download completes asynchronously through
 * HttpRequester, whose callback runs on the main thread after onHandleIntent has returned. An
 * accepted reply is saved and then announced by broadcast.
 */
package braneno.config;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import braneno.network.HttpRequester;
import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.DesCrypto;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfigIntentService extends IntentService {

    public UpdateConfigIntentService(String name) {
        super(name);
    }

    /**
     * The platform creates IntentService subclasses through a no-argument constructor; the name
     * labels the worker thread.
     */
    public UpdateConfigIntentService() {
        this("ConfigDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logInfo("update config");
        Logger.logInfo("onHandleIntent");
        if (intent != null) {
            if (AppInfo.isNetworkAvailable(getApplicationContext())) {
                fetchConfig();
            }
        }
    }

    private void fetchConfig() {
        String result = PrefsHelper.getString(getApplicationContext(), "500_300", "");
        long lastUpdateTime = 0;
        // A missing entry, unparsable JSON or an absent version leaves ts at 0; a stored
        // {"version": 42} sends ts=42.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject content = new JSONObject(result);
                lastUpdateTime = content.getLong("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("https://config.example/apps/browser?")
                .append(String.format("ts=%s", lastUpdateTime))
                .append(String.format("&uid=%s", PrefsHelper.getString(getApplicationContext(), "channel_id", "")))
                .append(String.format("&pn=%s", getApplicationContext().getPackageName()))
                .append(String.format("&pv=%s", AppInfo.getVersionCode(getApplicationContext())))
                .append(String.format("&did=%s", AppInfo.getDeviceId(getApplicationContext())));
        final String url = builder.toString();
        Logger.logInfo(url);
        HttpRequester.getInstance().fetch(url, new HttpRequester.ResultCallback() {
            @Override
            public void getResult(int resultCode, Object object) {
                // Only result code 1 carries a body string; failures arrive as code 0 and are
                // ignored, which keeps the old config.
                if (resultCode == 1 && object instanceof String) {
                    String key = "500_300";
                    String buffer = (String)object;
                    final String configJson = DesCrypto.decrypt(buffer, "DES_KEY_PLACEHOLDER");

                    try {
                        JSONObject config = new JSONObject(configJson);
                        // A ret other than "0" keeps the stored config. A missing ret, or text
                        // that is not JSON, including an empty decrypt result, throws
                        // JSONException and also returns early.
                        if (!config.getString("ret").equals("0")) {
                            Logger.logInfo("version will not update");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    Logger.logInfo(configJson);
                    // Stores the decrypted plaintext, so the next run reads its version directly.
                    PrefsHelper.putString(getApplicationContext(), key, configJson);
                    sendUpdateBroadcast();
                }
            }
        });
        Logger.logInfo("config load service finished");
    }

    private void sendUpdateBroadcast() {
        AppInfo.sendBroadcast(AppContext.getContext(), "com.zm.intent.action.update_config_broadcast_action");
    }
}
