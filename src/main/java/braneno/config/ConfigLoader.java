/*
 * Loads a configuration object of type T, first from a JSON string stored in preferences under
 * configKey. If that yields nothing, it loads an asset file named configKey, whose contents are
 * DES-decrypted before parsing. Gson parses the text into the runtime class of templateConfig. The
 * result goes into the volatile config field that getConfig returns. The constructor loads once,
 * and load can be called again to refresh.
 */
package braneno.config;

import android.content.Context;
import android.text.TextUtils;

import braneno.config.bean.BasicConfigBean;
import braneno.util.AppContext;
import braneno.util.DesCrypto;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigLoader<T extends BasicConfigBean> {
    private static Gson gson = new Gson();
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private String configKey;
    private T templateConfig;
    private volatile T config;
    private long lastLoadTime;
    private Context context = AppContext.getContext();

    public ConfigLoader(Context context, String configKey, T templateConfig) {
        this.configKey = configKey;
        this.templateConfig = templateConfig;
        load();
    }

    public T getConfig() {
        return config;
    }

    public void load() {
        if (!loadFromPrefs()) {
            Logger.logInfo("fail to load config from pref");
            if (!loadFromAssets()) {
                Logger.logInfo("fail to load config from asset");
            }
        }
        lastLoadTime = System.currentTimeMillis();
    }

    private boolean loadFromPrefs() {
        String json;
        try {
            json = PrefsHelper.getString(context, configKey, "");
            if (!TextUtils.isEmpty(json)) {
                Logger.logInfo("json" + json);
                // Stored text is parsed as it is, without decryption; a failed parse gives null
                // and so false, which makes load fall back to the asset.
                config = parseConfig(json);
                return config != null;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private boolean loadFromAssets() {
        try {
            InputStream is = context.getAssets().open(configKey);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");
            Logger.logInfo("json" + json);

            final String jsonString = DesCrypto.decrypt(json, "DES_KEY_PLACEHOLDER");

            Logger.logInfo("json" + jsonString);

            // Success here depends only on non-empty decrypted text, so config can still be null
            // if the parse fails.
            if (!TextUtils.isEmpty(jsonString)) {
                config = parseConfig(jsonString);
                return true;
            }
        } catch (IOException ex) {
            return false;
        }

        return false;
    }

    /**
     * Any parse exception is printed and turned into a null result.
     */
    private T parseConfig(String json) {
        T config = null;
        try {
            config = (T) gson.fromJson(json, templateConfig.getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }


}
