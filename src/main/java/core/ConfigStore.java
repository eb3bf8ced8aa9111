/*
 * Holds the SDK settings in one static ConcurrentHashMap with flat string keys. Extras, custom
 * params and user properties are stored under the prefixes "extra.", "param." and "property."; the
 * other setters use their own names. get reads any entry by its full key.
 */
package core;

import java.util.concurrent.ConcurrentHashMap;

import network.ServerConfig;

/**
 * The tracking SDK's settings, set through EventTracker and shared by every instance.
 */
public class ConfigStore {
    /**
     * A plain static field outside the map, assigned directly by callers.
     */
    public static String appKey;
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null values, so a null value removes the key, and passing null to
     * a setter clears that setting.
     */
    private static void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static String get(String key) {
        return values.get(key);
    }

    /**
     * Example: setExtra("lang", "en") stores under "extra.lang", which get("extra.lang") returns.
     */
    public static void setExtra(String key, String value) {
        set("extra." + key, value);
    }

    public static void setCustomParam(String key, String value) {
        set("param." + key, value);
    }

    public static void setUserProperty(String name, String value) {
        set("property." + name, value);
    }

    public static void setUserId(String userId) {
        set("userId", userId);
    }

    public static void setCampaign(String campaign) {
        set("campaign", campaign);
    }

    public static void setSource(String source) {
        set("source", source);
    }

    public static void setMedium(String medium) {
        set("medium", medium);
    }

    public static void setContent(String content) {
        set("content", content);
    }

    public static void setTerm(String term) {
        set("term", term);
    }

    public static void setChannel(String channel) {
        set("channel", channel);
    }

    public static void setAdvertiser(String advertiser) {
        set("advertiser", advertiser);
    }

    public static void setDeviceId(String deviceId) {
        set("deviceId", deviceId);
    }

    /**
     * Stored as text, so setTimeout(5000) reads back as "5000".
     */
    public static void setTimeout(long timeout) {
        set("timeout", String.valueOf(timeout));
    }

    /** Where the SDK reports to: the game server. */
    public static String getBaseUrl() {
        return ServerConfig.getHost();
    }
}
