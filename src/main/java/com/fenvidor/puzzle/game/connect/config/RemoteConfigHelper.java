/*
 * Wraps one shared FirebaseRemoteConfig instance behind static methods. init configures it with
 * default settings and with in-app defaults from an XML resource. fetchConfig initializes lazily,
 * fetches, activates on success, and then posts a LevelConfigEvent on the EventBus carrying the
 * user_behavior_log_enable flag. The read methods return the remote value once the instance exists
 * and a fallback before that.
 */
package com.fenvidor.puzzle.game.connect.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fenvidor.puzzle.game.connect.R;

import de.greenrobot.event.EventBus;
import events.LevelConfigEvent;

public class RemoteConfigHelper {
    /**
     * Null until init runs; every reader checks it and returns its fallback instead of touching
     * Firebase.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Runs whether or not the fetch succeeded, so subscribers get an event after every finished
     * fetch, carrying the active or default value.
     */
    static void onFetchComplete() {
        updateLevelConfig();
    }

    private static void updateLevelConfig() {
        EventBus.getDefault().post(new LevelConfigEvent(mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable")));
    }

    public static void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // set in-app default value
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static void fetchConfig() {
        if (mFirebaseRemoteConfig == null) {
            init();
        }
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        // The expiry passed to fetch is itself a remote config value, read from the currently
        // active or default settings before the new fetch starts.
        long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiration");
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activate();
                }
                onFetchComplete();
            }
        });
    }

    public static boolean isUserBehaviorLogEnable() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");
        }
        return false;
    }

    public static boolean isKeyEnable(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean(key);
        }
        return false;
    }

    public static int getValueByKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            // The long is cast to int, so values outside the int range keep only their low 32
            // bits.
            return (int) mFirebaseRemoteConfig.getLong(key);
        }
        return 0;
    }

    public static int getValueByKey(String key, int defaultValue) {
        if (mFirebaseRemoteConfig != null) {
            return (int) mFirebaseRemoteConfig.getLong(key);
        }
        return defaultValue;
    }
}
