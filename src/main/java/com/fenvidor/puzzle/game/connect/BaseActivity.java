package com.fenvidor.puzzle.game.connect;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import login.LoginLogger;

public abstract class BaseActivity extends Activity {

    private static boolean isSentLogin = false;

    // sends the login log once, from the task root
    private void sendLoginLog() {
        if (!isTaskRoot() || isSentLogin) return;  // only callOnce
        isSentLogin = true;

        LoginLogger.logLogin(this);

        // Send login analytics
        AnalyticsHelper.getInstance(this).sendLoginAnalytics();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lock screen rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sendLoginLog();
    }

}
