/*
 * Small app helpers: an install-day check, the version name, a feedback email and a connectivity
 * test, each handing off to AppState, DeviceUtils, AnalyticsHelper or a platform service.
 */
package com.fenvidor.puzzle.game.connect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fenvidor.puzzle.game.connect.R;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import device.AppState;
import device.DeviceUtils;
import support.ContextHelper;

public class Utility {

    /** True on the day the app was installed. */
    public static boolean isFirstDayTime() {
        // AppState records the install time the first time it is built, so on a fresh install this
        // is about now and the check is true.
        long installTime = AppState.getInstance(ContextHelper.getContext()).getInstallTime();
        return isSameDay(installTime, System.currentTimeMillis());
    }

    public static String getAppVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    public static void sendEmailToOffical(Activity activity, String subject) {
        // ACTION_SENDTO with a mailto: URI offers only email apps; startActivity throws
        // ActivityNotFoundException when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network are both treated as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSameDay(long ts1, long ts2) {
        return AnalyticsHelper.isSameDay(ts1, ts2);
    }
}
