/*
 * Wraps a SelfAnalytics instance and its EventRecorder in a lazily created singleton, and keeps
 * static A/B test state. That state decides whether events are sent in real time and which user
 * groups go with them. mRealTimeReport and mUserGroupJson are computed once at class load and
 * change only when checkRealTime or updateUserGroup runs again. The static send methods do nothing
 * until getInstance has created the instance. A login sends a "reach" event first when the last
 * one is over ten minutes old or from another day.
 */
package com.fenvidor.puzzle.game.connect.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.abtest.GroupInfo;
import app.analytics.EventRecorder;
import app.analytics.SelfAnalytics;
import app.services.ConfigKeys;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    public static final String ABT_TRY_SNAKE_MODE = "124";
    public static final HashMap<String, GroupInfo> GROUP_MAP;
    public static final HashMap<String, Integer> REAL_TIME_MAP = new HashMap<String, Integer>();
    private static final HashMap<String, List<Integer>> AB_TEST_MAP;
    public static boolean mRealTimeReport = false;
    public static JSONArray mUserGroupJson = null;
    public static long send_reach_analytics_lasttime = 0;
    private static AnalyticsHelper sInstance;

    static {
        GROUP_MAP = new HashMap<String, GroupInfo>();
        AB_TEST_MAP = new HashMap<String, List<Integer>>();
        // Arrays.asList returns a fixed-size list, so this strategy list cannot grow later.
        AB_TEST_MAP.put(ABT_TRY_SNAKE_MODE, Arrays.asList(206));
        // The field initializers above run first in textual order, so both maps exist here. With
        // only strategy 206 registered and GROUP_MAP empty, these calls yield false and null.
        mRealTimeReport = checkRealTime();
        mUserGroupJson = updateUserGroup();
    }

    private Context mContext;
    private SelfAnalytics mSelfAnalytics;
    private EventRecorder mRecorder;

    private AnalyticsHelper(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context cannot be null");
        mSelfAnalytics = SelfAnalytics.create(context, "150", ConfigKeys.sizeLimit, null);
        mRecorder = mSelfAnalytics.getRecorder();
        mSelfAnalytics.setLogEnabled(false);
    }

    /**
     * Needs some test's strategy list to contain 2890 and any REAL_TIME_MAP entry to equal 1; the
     * two need not belong to the same test. With only "124" mapped to [206] this returns false.
     * The result is also stored in mRealTimeReport.
     */
    public static boolean checkRealTime() {
        if (AB_TEST_MAP.size() > 0) {
            for (Map.Entry<String, List<Integer>> entry : AB_TEST_MAP.entrySet()) {
                List<Integer> strategy = entry.getValue();
                if (strategy != null && strategy.size() > 0)
                    if (strategy.contains(2890) && REAL_TIME_MAP.containsValue(1)) {
                        mRealTimeReport = true;
                        return true;
                    }
            }
        }
        mRealTimeReport = false;
        return false;
    }

    /**
     * Locks on SelfAnalytics.class rather than on this class. The context must be non-null on the
     * first call, when it is used; later calls ignore it.
     */
    public static AnalyticsHelper getInstance(Context context) {
        synchronized (SelfAnalytics.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsHelper(context);
                sInstance.mContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    /**
     * Returns a group only when the test is registered, its strategy contains 2890 and GROUP_MAP
     * has an entry for it. "124", with [206], always gets null.
     */
    public static String getTestUserGroup(String abtest) {
        if (!TextUtils.isEmpty(abtest) && AB_TEST_MAP.size() > 0 && AB_TEST_MAP.containsKey(abtest)) {
            List<Integer> strategy = AB_TEST_MAP.get(abtest);
            if (strategy != null && strategy.size() > 0)
                if (strategy.contains(2890) && GROUP_MAP.containsKey(abtest)) {
                    GroupInfo info = GROUP_MAP.get(abtest);
                    return info != null ? info.group : null;
                }
        }
        return null;
    }

    /**
     * Uses the default time zone, so 23:59 and 00:01 the next day count as different days even
     * though only two minutes apart.
     */
    public static boolean isSameDay(long ts1, long ts2) {
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date(ts1));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date(ts2));
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            return false;
        }
    }

    // true when more than 10 minutes have passed or the day has changed since the last reach event
    private static boolean mustSendActiveAnalytic() {
        // With the initial value 0, the first check in a process always returns true.
        long now = System.currentTimeMillis();
        long elapsed = now - send_reach_analytics_lasttime;
        return elapsed > 600000 || !isSameDay(now,
                send_reach_analytics_lasttime);
    }

    /**
     * Events are dropped silently when no instance has been created yet.
     */
    public static void sendEvents(String category, String action, String num) {
        if (sInstance != null)
            sInstance.sendEvent(category, action, num);
    }

    /**
     * Unlike sendEvents, this may create the singleton, and any exception is swallowed.
     */
    public static void sendNotificationShowAnalytics(Context context, String type,
                                                     String interval) {
        if (context == null)
            return;

        try {
            AnalyticsHelper.getInstance(context).sendEvent("notification_show",
                    type, interval);
        } catch (Exception e) {
        }
    }

    public static void sendRealTimeEvents(String category, String action, String num) {
        if (sInstance != null)
            sInstance.sendEvent(category, action, num, true);
    }

    /**
     * Entries with a null GroupInfo are skipped. If a put fails, the partly filled object is still
     * added. An empty result is stored as null, not as an empty array.
     */
    public static JSONArray updateUserGroup() {
        if (GROUP_MAP.size() > 0) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, GroupInfo> entry : GROUP_MAP.entrySet()) {
                JSONObject json = new JSONObject();
                GroupInfo info = entry.getValue();
                if (info != null) {
                    try {
                        json.put("testid", entry.getKey());
                        json.put("group", info.group);
                        json.put("realtime", info.realtime);
                    } catch (JSONException e) {
                    }
                    array.put(json);
                }
            }
            if (array.length() > 0)
                mUserGroupJson = array;
            else
                mUserGroupJson = null;
        } else {
            mUserGroupJson = null;
        }
        return mUserGroupJson;
    }

    public void init() {
        if (mSelfAnalytics == null)
            return;
        mSelfAnalytics.start();
    }

    public void sendBasicAnalytics(String action) {
        if (mRecorder == null)
            return;
        mRecorder.sendBasic(action);
    }

    public void sendEvent(String category, String action, String num) {
        sendEvent(category, action, num, false);
    }

    public void sendLoginAnalytics() {
        if (mustSendActiveAnalytic())
            sendReachAnalytics();
        sendBasicAnalytics("login");
    }

    public void sendReachAnalytics() {
        sendBasicAnalytics("reach");
        // The timestamp is static, so every instance shares the ten-minute window.
        send_reach_analytics_lasttime = System.currentTimeMillis();
    }

    public void sendView(String screenName) {
        if (mRecorder == null)
            return;
        mRecorder.sendView(screenName);
    }

    private void sendEvent(String category, String action, String num, boolean realtime) {
        if (mRecorder == null)
            return;
        // Groups are set again before each event, so a later updateUserGroup takes effect on the
        // next send.
        mSelfAnalytics.setUserGroups(mUserGroupJson);
        // The global flag forces real time for every event, even when realtime is false.
        mRecorder.sendEvent(category, action, num, mRealTimeReport || realtime);
    }
}
