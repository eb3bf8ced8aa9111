package deeplink;

import android.content.Context;

import json.JsonData;
import network.RequestFactory;

/** A report that the app is still running some time after start. */
public class DelayedTracker {
    public static void track(Context context, int step) {
        RequestFactory.post(context, "sdk/track", new JsonData().put("step", step));
    }
}
