/*
 * Stores the current login time and posts it, together with the previous login time, to log/login
 * in the background.
 */
package login;

import android.content.Context;

import java.util.concurrent.Executors;

import device.AppState;
import device.DeviceUtils;
import json.JsonData;
import network.RequestFactory;

/** Keeps the login time and reports the login to the server ("log/login"). */
public class LoginLogger {
    public static void logLogin(Context context) {
        // The application context is used so that the background task does not hold on to the
        // caller's context.
        final Context app = context.getApplicationContext();
        final long now = System.currentTimeMillis();
        // The previous time is read before it is overwritten, so the report carries the earlier
        // login and not now twice.
        final long last = AppState.getInstance(app).getLastLoginTime();
        AppState.getInstance(app).setLastLoginTime(now);
        Executors.newSingleThreadExecutor().execute(() -> RequestFactory.post(app, "log/login",
                new JsonData().put("userId", DeviceUtils.getUserId(app)).put("time", now).put("last", last)));
    }
}
