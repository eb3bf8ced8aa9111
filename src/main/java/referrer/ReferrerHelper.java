/*
 * Keeps the install referrer in the default shared preferences and reports it to sdk/referrer
 * until the server accepts it.
 */
package referrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import http.Response;
import json.JsonData;
import network.RequestFactory;

public class ReferrerHelper {
    /** The stored install referrer, or null. */
    public static String getReferrer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("INSTALL_REFERRER", null);
    }

    /** Reports the install referrer once: when the server takes it, INSTALL_REFERRER_SEND is set. */
    public static void sendReferrer(Context context, String refData, String appKey, long clickTime, long installTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Once INSTALL_REFERRER_SEND is true, the referrer is neither stored again nor posted.
        if (prefs.getBoolean("INSTALL_REFERRER_SEND", false)) {
            return;
        }
        // The referrer is saved before the post, so getReferrer returns it even when the post
        // fails.
        prefs.edit().putString("INSTALL_REFERRER", refData).apply();
        Response response = RequestFactory.post(context, "sdk/referrer", new JsonData().put("referrer", refData)
                .put("appKey", appKey).put("click", clickTime).put("install", installTime));
        // A null or non-200 reply leaves the flag unset, so a later call stores and posts again.
        if (response != null && response.code() == 200) {
            prefs.edit().putBoolean("INSTALL_REFERRER_SEND", true).apply();
        }
    }

    public static void sendStoredReferrer(Context context, String refData, String appKey, SharedPreferences prefs) {
        // The click and install times are sent as 0.
        sendReferrer(context, refData, appKey, 0, 0);
    }
}
