package config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.sdk.StartupTasks;
import codec.TextCipher;
import device.DeviceUtils;
import http.Response;
import network.RequestFactory;
import network.ServerConfig;

/**
 * The tracking SDK's config, kept as it came from the server ("sdk/config").
 */
public class AppConfig {
    public interface InitCallback {
        void onComplete();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE);
    }

    /** Applies the stored config, fetches one when none is stored, then calls back (off the main thread). */
    public static void init(final Context context, final InitCallback callback) {
        load(context);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (load(context) == null) {
                    fetch(context);
                }
                callback.onComplete();
            }
        });
    }

    /** The stored config, or null; applies whether startup tasks are enabled. */
    public static JSONObject load(Context context) {
        try {
            JSONObject config = new JSONObject(prefs(context).getString("config", null));
            StartupTasks.enabled = config.optInt("startup_tasks") == 1;
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks the server for the config and stores it; false when that fails. */
    public static boolean fetch(Context context) {
        try {
            Response response = RequestFactory.createDefault(context, ServerConfig.getHost()).url("sdk/config").get();
            JSONObject config = new JSONObject(TextCipher.transform((String) response.body(), -15)).getJSONObject("config");
            prefs(context).edit().putString("config", config.toString()).commit();
            load(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getToken(Context context) {
        JSONObject config = load(context);
        return config == null ? null : config.optString("token");
    }

    public static int getVersionCode(Context context) {
        return DeviceUtils.getVersionCode(context);
    }

    /** True unless the config turns ads off. */
    public static boolean isAdEnabled(Context context) {
        JSONObject config = load(context);
        return config == null || config.optInt("ads", 1) != 0;
    }
}
