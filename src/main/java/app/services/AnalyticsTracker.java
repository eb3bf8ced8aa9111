/*
 * Starts analytics in one call. It initializes the app's AnalyticsHelper, then the tracking SDK
 * with app key "150", the device user id and the install channel.
 */
package app.services;

import android.content.Context;

import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import app.sdk.EventTracker;
import app.sdk.SdkInitializer;
import channel.ChannelUtil;
import device.DeviceUtils;

/**
 * Starts the app's self analytics and the bundled tracking SDK.
 */
public class AnalyticsTracker {
    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void initAnalytics() {
        AnalyticsHelper.getInstance(context).init();
        SdkInitializer.getInstance(context).init(new EventTracker()
                .setAppKey("150")
                .setUserId(DeviceUtils.getUserId(context))
                .setChannel(ChannelUtil.getChannel(context)));
    }
}
