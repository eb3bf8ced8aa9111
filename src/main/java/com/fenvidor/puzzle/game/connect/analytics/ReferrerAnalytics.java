package com.fenvidor.puzzle.game.connect.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import core.ConfigStore;
import de.greenrobot.event.EventBus;
import events.KeywordEvent;
import referrer.ReferrerHelper;

public class ReferrerAnalytics {
    /**
     * Stores and reports the install referrer, and posts its keyword (utm_term) when it has one.
     */
    public static void trackReferrer(Context context, String referrer) {
        ReferrerHelper.sendReferrer(context, referrer, ConfigStore.appKey, 0, System.currentTimeMillis());
        String keyword = Uri.parse("?" + referrer).getQueryParameter("utm_term");
        if (!TextUtils.isEmpty(keyword)) {
            EventBus.getDefault().post(new KeywordEvent(keyword));
        }
    }
}
