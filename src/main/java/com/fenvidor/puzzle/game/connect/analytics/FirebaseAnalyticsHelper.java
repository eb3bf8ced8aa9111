/*
 * Sends events to Firebase Analytics through one static FirebaseAnalytics handle, which the first
 * getInstance call sets. Until then every static send method does nothing. JSON strings become
 * Bundles of string values, and ad click types map to fixed event names. "fbLoaded" events are
 * sent only when a flag in the player activity's config string allows it.
 */
package com.fenvidor.puzzle.game.connect.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;

import java.util.Iterator;

public class FirebaseAnalyticsHelper {

    private static FirebaseAnalyticsHelper sInstance;
    /**
     * Static, yet assigned in the constructor, so it stays null until getInstance runs.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private Context mContext;

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Every value is stored as its toString text; for example, {"level":5,"ok":true} gives "5" and
     * "true", and nested objects become JSON text. Empty or unparsable input returns null.
     */
    private static Bundle formatBundle(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> iterator = jsonObject.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bundle.putString(key, jsonObject.get(key).toString());
                }
                return bundle;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The check is not synchronized, and only the first call's context is used.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(
                    context);
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    private static boolean isSendLoadADLog() {
        UnityPlayerActivity activity = UnityPlayerActivity.sPlayerActivity;
        if (activity == null) {
            return false;
        }
        String configString = activity.mConfigString;
        if (!TextUtils.isEmpty(configString)) {
            try {
                JSONObject jsonObject = new JSONObject(configString);
                // True only when "isSendAdLoadLog" equals 1. A JSONException or a missing
                // activity or config gives false.
                return jsonObject.getInt("isSendAdLoadLog") == 1;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Types 12 and 13 share one event name. Any type not listed logs nothing.
     */
    public static void sendAdClickEvent(int adType) {
        if (mFirebaseAnalytics != null) {
            String event = "";

            if (adType == 9)
                event = "Finish_level_double_ad_click";
            else if (adType == 7) {
                event = "Finish_chapter_double_ad_click";
            } else if (adType == 4) {
                event = "Play_freehint_ad_click";
            } else if (adType == 12 || adType == 13) {
                event = "Play_luckspin_ad_click";
            }
            else if (adType == 17) {
                event = "New_mode_reward_ad_click";
            } else if (adType == 18) {
                event = "New_mode_revive_ad_click";
            } else if (adType == 2) {
                event = "Finish_interstitial_ad_click";
            }

            if (!TextUtils.isEmpty(event)) {
                mFirebaseAnalytics.logEvent(event, null);
            }
        }
    }

    /**
     * Invalid or empty JSON still logs the event, with a null parameter bundle.
     */
    public static void sendEvent(String eventName, String event) {
        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(eventName)) {
            Bundle bundle = formatBundle(event);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            // Other event names are always logged; only "fbLoaded" depends on the config flag.
            if (TextUtils.equals(eventName, "fbLoaded") && !isSendLoadADLog())
                return;
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Sets the user property and then logs the event, with no empty-name check, unlike the string
     * overload.
     */
    public static void sendEvent(String eventName, Bundle bundle, String key, String value) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(key, value);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
