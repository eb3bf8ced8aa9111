package tasks;

import android.content.Context;

import org.json.JSONObject;

import app.sdk.SdkInitializer;
import config.AppConfig;

public abstract class BaseTask {
    /** The stored SDK config's tasks, or null while there is no config. */
    protected TaskConfig getConfig() {
        Context context = SdkInitializer.getContext();
        JSONObject config = context == null ? null : AppConfig.load(context);
        return config == null ? null : new TaskConfig(config);
    }
}
