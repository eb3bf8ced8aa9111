package support;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that is not handed one.
 */
public class ContextHelper {
    private static Application sApplication;

    public static void install(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
