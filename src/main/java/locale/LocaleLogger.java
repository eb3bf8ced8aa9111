/*
 * Posts the app version and locale to sdk/locale on a background thread, so the caller returns
 * before the request finishes.
 */
package locale;

import android.content.Context;

import java.util.concurrent.Executors;

import json.JsonData;
import network.RequestFactory;

public class LocaleLogger {
    /**
     * The parameters are final so that the anonymous Runnable can capture them.
     */
    public static void log(final Context context, final String version, final String locale) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestFactory.post(context, "sdk/locale", new JsonData().put("version", version).put("locale", locale));
            }
        });
    }
}
