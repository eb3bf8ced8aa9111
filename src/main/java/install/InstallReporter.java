/*
 * Posts a one-time install report holding the app key, token and device info to sdk/install.
 * Success is recorded as a flag in the private sdk_prefs preferences, and once that flag is set,
 * send() returns at once. A failed post or a non-200 reply leaves the flag unset, so the next
 * send() tries again.
 */
package install;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.request.DeviceInfo;
import config.AppConfig;
import core.ConfigStore;
import http.Response;
import json.JsonData;
import network.RequestFactory;

/** Reports this install to the SDK's server, once. */
public class InstallReporter {
    private final Context context;

    public InstallReporter(Context context) {
        this.context = context;
    }

    public void send() {
        SharedPreferences prefs = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("install_reported", false)) {
            return;
        }
        Response response = RequestFactory.post(context, "sdk/install", new JsonData()
                .put("appKey", ConfigStore.appKey).put("token", AppConfig.getToken(context))
                .put("device", DeviceInfo.buildDeviceInfo(context)));
        // A null response means the post failed, and only a 200 reply marks the install as
        // reported.
        if (response != null && response.code() == 200) {
            prefs.edit().putBoolean("install_reported", true).apply();
        }
    }
}
