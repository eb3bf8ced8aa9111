/*
 * Posts the advertising id, the Android id and the app user id to "sdk/attribution" in one request
 * through RequestFactory.post.
 */
package attribution;

import android.content.Context;

import device.DeviceUtils;
import json.JsonData;
import network.RequestFactory;

/** Sends the ids the attribution is matched on. */
public class AttributionWorker {
    public static void sync(Context context) {
        RequestFactory.post(context, "sdk/attribution", new JsonData()
                .put("adId", DeviceUtils.getAdvertisingId(context))
                .put("androidId", DeviceUtils.getAndroidId(context))
                .put("userId", DeviceUtils.getUserId(context)));
    }
}
