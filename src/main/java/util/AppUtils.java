/*
 * Gives the current process name and sends the SDK's online ping to sdk/online on a background
 * thread.
 */
package util;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.Executors;

import config.AppConfig;
import json.JsonData;
import network.RequestFactory;

public class AppUtils {
    public interface Callback {
        void onComplete();
    }

    public static String getCurrentProcessName(Context context) {
        // Uses the static Application.getProcessName, which is available from API 28.
        return Application.getProcessName();
    }

    /** The SDK's online ping, off the calling thread; then the callback. */
    public static void sendOnlineLog(final Context context, final Callback callback) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestFactory.post(context, "sdk/online", new JsonData().put("token", AppConfig.getToken(context)));
                // The callback runs on the executor's thread after the post, whether or not the
                // post succeeded, and a null callback throws there.
                callback.onComplete();
            }
        });
    }
}
