/*
 * Saves a deferred app link's target URI in the default shared preferences under
 * deferred_deeplink, then posts it to sdk/deeplink on a new thread.
 */
package deeplink;

import android.content.Context;
import android.preference.PreferenceManager;

import com.facebook.applinks.AppLinkData;

import json.JsonData;
import network.RequestFactory;

/** Keeps and reports a deferred app link, when the install came with one. */
public class DeepLinkHandler {
    public static void handle(final Context context, AppLinkData appLinkData) {
        // With no link data or no target URI, nothing is stored or sent.
        if (appLinkData == null || appLinkData.getTargetUri() == null) {
            return;
        }
        final String link = appLinkData.getTargetUri().toString();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deferred_deeplink", link).apply();
        // The preference is written before the post starts, so the link is kept even if the post
        // fails; the network call runs on its own thread, off the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestFactory.post(context, "sdk/deeplink", new JsonData().put("link", link));
            }
        }).start();
    }
}
