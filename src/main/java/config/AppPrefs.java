package config;

import android.content.Context;
import android.content.SharedPreferences;

import core.ConfigStore;

/** What the tracking SDK keeps between runs. */
public class AppPrefs {
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context.getApplicationContext());
    }

    public boolean isVersionSaved() {
        return prefs.contains("version");
    }

    public void saveVersion(int version) {
        prefs.edit().putInt("version", version).apply();
    }

    /** The user id the app gave the SDK, or null. */
    public String getUserId() {
        return ConfigStore.get("userId");
    }
}
