/*
 * Stand-in for Firebase Remote Config: values are the in-app defaults, parsed from the XML
 * resource the app hands over; a fetch completes successfully with the values published on the
 * stand-in (none unless a test's own call publishes some), and activate makes them the active ones.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private static final Map<String, String> sPublished = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                }
            }
            return new Task<>(true);
        } catch (Exception e) {
            return new Task<>(false);
        }
    }

    /** Publishes a remote value (null withdraws it); only a test calls this. */
    public static synchronized void publishForTest(String key, String value) {
        if (value == null) {
            sPublished.remove(key);
        } else {
            sPublished.put(key, value);
        }
    }

    /**
     * Ignores the interval and always takes the published values, unlike Firebase, which throttles
     * fetches made within it.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (FirebaseRemoteConfig.class) {
            fetched.clear();
            fetched.putAll(sPublished);
        }
        return new Task<>(true);
    }

    public Task<Boolean> activate() {
        active.clear();
        active.putAll(fetched);
        // Always true here, whereas Firebase gives false when the fetched values were already
        // activated.
        return new Task<>(true);
    }

    private String value(String key) {
        return active.containsKey(key) ? active.get(key) : values.get(key);
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        // Only "true" in any case and "1" count as true here, whereas Firebase also accepts t,
        // yes, y and on.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (Exception e) {
            return 0;
        }
    }
}
