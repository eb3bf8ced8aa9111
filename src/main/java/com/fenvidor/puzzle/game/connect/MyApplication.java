/*
 * Starts analytics, a background sync and scheduled notifications when the process starts, then
 * acts as the subscriber for event-bus messages. After onCreate registers it, the bus runs each
 * onEventMainThread handler on the main thread. Notification events pass a quiet-hours check and a
 * cooldown check before one is shown. User-tag and level-config events trigger a level config
 * request. Ad events are forwarded to Unity through UnityAdBridge. The static instance is set in
 * onCreate, so code that reads it, such as PurchaseHandler's preferences lookup, needs onCreate to
 * have run first.
 */
package com.fenvidor.puzzle.game.connect;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.adbridge.LevelBridge;
import com.fenvidor.puzzle.game.connect.adbridge.UnityAdBridge;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;
import com.fenvidor.puzzle.game.connect.analytics.FirebaseAnalyticsHelper;
import com.fenvidor.puzzle.game.connect.notification.UserNotificationManager;
import com.fenvidor.puzzle.game.connect.service.SyncService;
import com.fenvidor.puzzle.game.connect.service.SyncServiceJbS;

import java.util.List;

import adevents.AdLoadedEvent;
import adevents.AdRewardClosedEvent;
import adevents.RewardEarnedEvent;
import adgroup.AdGroupHelper;
import events.LevelConfigEvent;
import events.NotificationEvent;
import events.ReUpdateEvent;
import events.UnfinishedGameEvent;
import app.notify.NotificationHelper;
import scheduler.ScheduledTask;
import app.services.AnalyticsTracker;
import support.ContextHelper;
import usertag.UserTagEvent;
import util.TimeUtil;
import de.greenrobot.event.EventBus;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and null until then, so static callers that read it must run after the
     * application is created.
     */
    public static MyApplication instance;

    /**
     * Libraries that must be initialised early in the process.
     */
    private void initLibraries() {
        AnalyticsTracker tracker = new AnalyticsTracker(this);
        tracker.initAnalytics();
    }

    /**
     * Starts the sync service: scheduled as a job on O+, started directly on older versions.
     */
    private void startSyncService() {
        // From API 26 the sync is scheduled as a job through SyncServiceJbS, because Android O
        // restricts starting background services; older versions start SyncService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.scheduleSyncJob(this);
        } else {
            startService(new Intent(this, SyncService.class));
        }
    }

    public SharedPreferences getPlayerPrefs(){
        // The file name is the package name plus a fixed suffix, so every caller of this method
        // gets the same private file; PurchaseHandler keeps its consumed purchase tokens here.
        return getSharedPreferences(getPackageName()+".v2.playerprefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so ContextHelper is installed before any library
        // set up in onCreate uses it.
        ContextHelper.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Initiate libraries here
        initLibraries();
        // start the sync service
        startSyncService();

        // The returned AnalyticsHelper is unused; the call only makes sure the helper is obtained
        // early with the application context.
        AnalyticsHelper.getInstance(this);

        // init event bus
        EventBus.getDefault().register(this);

        // notification init
        UserNotificationManager.Init();
        ScheduledTask.startSchedule(this);
    }

    private boolean isInQuietHours(ScheduledTask info) {
        int hour = TimeUtil.hourOfDay(System.currentTimeMillis());
        int quietStart = info.getQuietStart();
        int quietEnd = info.getQuietEnd();
        // When start is not after end, the window is the same-day range [start, end), e.g. start
        // 13 and end 15 make hour 14 quiet. Otherwise it wraps past midnight, e.g. start 22 and
        // end 7 make hours 23 and 3 quiet and hour 10 not quiet.
        return quietStart <= quietEnd ? hour >= quietStart && hour < quietEnd : hour >= quietStart || hour < quietEnd;
    }

    // shows or skips a scheduled notification
    public void onEventMainThread(NotificationEvent event) {
        if(null == event) return;
        // if the notification is in "do not disturb" hour
        if(null != event.info && isInQuietHours(event.info)){
            event.info.markSkipped();
            return;
        }
        // without schedule info the default cooldown applies
        if(!UserNotificationManager.shouldShowNotification(this, null != event.info ? event.info.getGroup() : 0,
                null != event.info ? event.info.getDelay() : 0, null != event.info ? event.info.getLimit() : 0)){
            // The outcome is recorded only when schedule info exists; without info the handler
            // just returns.
            if(null != event.info) event.info.markSkipped();
            return;
        }
        // The single type picked here decides both which notification is shown and the names sent
        // to Firebase and the real-time analytics, so all three refer to the same notification.
        int type = UserNotificationManager.getNtfType();
        UserNotificationManager.showNtfOfType(type);
        FirebaseAnalyticsHelper.getInstance(getApplicationContext());
        FirebaseAnalyticsHelper.sendEvent("Notify_show_" + UserNotificationManager.getNtfNameOfType(type), "");
        // send real-time event
        AnalyticsHelper.sendRealTimeEvents("ntf", String.valueOf(type), "show");
        if(null != event.info) event.info.markShown();
    }

    // not playing now: show the unfinished game notification
    public void onEventMainThread(UnfinishedGameEvent event) {
        if(null == event) return;
        // The notification is shown only while the Unity activity is not running. The task is
        // marked shown or skipped in either case.
        if(!UnityPlayerActivity.mIsRunning) {
            NotificationHelper.showUnfinishedGameNotification(this);
            event.info.markShown();
        }
        else{   // playing now, while notification arrived
            event.info.markSkipped();
        }
    }

    // tells Unity to re-update its data
    public void onEventMainThread(ReUpdateEvent event) {
        if (null == event) return;
        // Sends OnReUpdate, with an empty argument, to the GameMaster(Clone) object in the Unity
        // scene.
        UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnReUpdate", "");
    }

    // handle user tag updates here
    public void onEventMainThread(UserTagEvent event) {
        if (null == event) return;
        // A user tag change triggers both a fresh tag query and a new level config request.
        UnityPlayerActivity.queryUserTag(true);
        LevelBridge.reqLevelCf();
    }

    // handle level config updates here
    public void onEventMainThread(LevelConfigEvent event) {
        if (null != event && event.enabled) {
            // Level config is requested only when the event is non-null and enabled.
            LevelBridge.reqLevelCf();
        }
    }


    public void onEventMainThread(final AdRewardClosedEvent event) {
        // The handler runs on the main thread, so this Handler is bound to the main looper. The
        // Unity callback therefore runs on a later pass of that looper, not inside the bus
        // dispatch.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UnityAdBridge.onAdClosed(event.adId);
            }
        });
    }

    public void onEventMainThread(final AdLoadedEvent event) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<Integer> adIds = AdGroupHelper.getInstance(UnityPlayerActivity.sPlayerActivity).getLoadedAdIds();
                // If the event's ad is among the loaded ads, every loaded id is reported. For
                // example, loaded [3, 5] with event 5 calls onAdLoaded(3) and then onAdLoaded(5).
                // Otherwise only the event's id is reported.
                if (null != adIds && adIds.contains(event.adId)) {
                    for (Integer actualId : adIds) {
                        UnityAdBridge.onAdLoaded(actualId);
                    }
                } else {
                    UnityAdBridge.onAdLoaded(event.adId);
                }
            }
        });
    }

    public void onEventMainThread(final RewardEarnedEvent event) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UnityAdBridge.onAdRewarded(event.adId);
            }
        });
    }
}
