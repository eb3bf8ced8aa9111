package logging;

import android.content.Context;

import java.util.concurrent.Executors;

import device.AppState;
import device.DeviceUtils;
import json.JsonData;
import network.RequestFactory;

/** The app's online log ("log/online") and its online report ("log/report"). */
public class OnlineLogger {
    public static void logOnline(Context context) {
        RequestFactory.post(context, "log/online", new JsonData().put("userId", DeviceUtils.getUserId(context))
                .put("time", System.currentTimeMillis()));
    }

    /** Reports off the calling thread, then runs done (when given). */
    public static void report(final Context context, final Runnable done) {
        Executors.newSingleThreadExecutor().execute(() -> {
            RequestFactory.post(context, "log/report", new JsonData().put("userId", DeviceUtils.getUserId(context))
                    .put("lastLogin", AppState.getInstance(context).getLastLoginTime()));
            if (done != null) {
                done.run();
            }
        });
    }
}
