package bootstrap;

import android.content.Context;

import java.util.concurrent.Executors;

import ads.AdWorker;
import config.ConfigManager;

/** The SDK's periodic work: the config refresh and the ad cache clean-up. */
public class Bootstrap {
    public static void start(final Context context) {
        ConfigManager.refresh(false);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdWorker.refresh(context, false);
            }
        });
    }
}
