/*
 * Builds a JSON record of an ad event and posts it to "log/ad" on one shared background thread, so
 * reports go out one at a time in call order.
 */
package analytics;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import json.JsonData;
import network.RequestFactory;

/** Ad clicks and impressions, reported to the server ("log/ad"). */
public class AdAnalytics {
    /**
     * A single worker thread keeps posts off the caller's thread and runs them one after another.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void logEvent(Context context, String network, String action, String key, int placementId, String extra) {
        send(context, new JsonData().put("network", network).put("action", action).put("key", key)
                .put("placementId", placementId).put("extra", extra));
    }

    /**
     * Sends the same record as logEvent, plus the id of the reward placement.
     */
    public static void logEventWithReward(Context context, String network, String action, String key, int placementId,
                                          int rewardPlacementId, String extra) {
        send(context, new JsonData().put("network", network).put("action", action).put("key", key)
                .put("placementId", placementId).put("rewardPlacementId", rewardPlacementId).put("extra", extra));
    }

    private static void send(final Context context, final JsonData data) {
        // The queued task keeps only the application context, not the caller's context.
        final Context app = context.getApplicationContext();
        sender.execute(() -> RequestFactory.post(app, "log/ad", data));
    }
}
