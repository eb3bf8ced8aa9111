/*
 * Device and package facts for the SDK: the advertising id, a generated install id, the version
 * name and code, the Android id and the network type. Each lookup that can fail returns "", 0 or
 * "none" instead of throwing.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.ads2.AdvertisingIdClient;

public class DeviceUtils {
    /**
     * A single shared thread runs the advertising id lookups, so callers wait in turn.
     */
    private static final ExecutorService sAdIdExecutor = Executors.newSingleThreadExecutor();

    /** The advertising id, read off the main thread; "" when it cannot be had. */
    public static String getAdvertisingId(final Context context) {
        try {
            Future<String> id = sAdIdExecutor.submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(context).getAdvertisingId());
            // Waits at most 3 s; a timeout, a failed lookup or any Throwable gives "", and a
            // timed-out lookup can still be running on the worker.
            String value = id.get(3, TimeUnit.SECONDS);
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }

    /** An id made for this install on first use. */
    public static String getUserId(Context context) {
        // Uses the same app_state prefs file as AppState, under its own user_id key.
        SharedPreferences prefs = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            // A UUID with its four dashes removed, giving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is deprecated from API 28, where it holds only the lower 32 bits of the long
        // version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // getTypeName gives names such as "WIFI" or "MOBILE"; with no active network the result is
        // "none".
        return info == null ? "none" : info.getTypeName();
    }
}
