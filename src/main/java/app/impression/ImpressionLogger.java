/*
 * Packs an ad impression's placement, action, source, type and extra into JSON and posts it to
 * "log/impression" on a new single-thread executor created for each call.
 */
package app.impression;

import android.content.Context;

import java.util.concurrent.Executors;

import json.JsonData;
import network.RequestFactory;

/** Ad impressions, reported to the server ("log/impression"). */
public class ImpressionLogger {
    public static void log(final Context context, String placement, String action, String adSource, int adType, String extra) {
        final JsonData data = new JsonData().put("placement", placement).put("action", action)
                .put("source", adSource).put("adType", adType).put("extra", extra);
        Executors.newSingleThreadExecutor().execute(() -> RequestFactory.post(context, "log/impression", data));
    }
}
