package sync;

import android.content.Context;

import config.AppConfig;
import device.DeviceUtils;
import json.JsonData;
import network.RequestFactory;
import referrer.ReferrerHelper;

/** Sends the SDK's state of this install to its server. */
public class SyncManager {
    public static void sync(Context context) {
        RequestFactory.post(context, "sdk/sync", new JsonData().put("userId", DeviceUtils.getUserId(context))
                .put("token", AppConfig.getToken(context)).put("referrer", ReferrerHelper.getReferrer(context)));
    }
}
