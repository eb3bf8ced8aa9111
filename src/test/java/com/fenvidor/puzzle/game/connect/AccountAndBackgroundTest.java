/*
 * Launches UnityPlayerActivity for each test and drives app-level flows through it, checking the
 * results as messages sent to Unity, requests received by the game server, preferences, and
 * ShadowLog entries. The activity is launched again in launch for every test, while the server
 * instance persists across them, so request counts are read against a baseline. logged scans the
 * captured log lines for one tag for a piece of text.
 */
package com.fenvidor.puzzle.game.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenvidor.puzzle.game.connect.analytics.FirebaseAnalyticsHelper;
import com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper;
import com.fenvidor.puzzle.game.connect.receiver.RfReceiver;
import com.fenvidor.puzzle.game.connect.service.SyncServiceJbS;
import com.fenvidor.puzzle.game.connect.sync.DataSyncManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;
import events.LevelConfigEvent;
import events.ReUpdateEvent;
import gameserver.GameServer;
import usertag.UserTagEvent;

/** Facebook sign-in and cloud save, the app's events and analytics, and its background work. */
public class AccountAndBackgroundTest extends AppTest {
    private final GameServer server = GameServer.start();
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Returns true when any captured message under the tag contains the text, so a message only
     * has to include it.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInSavesAndLoadsTheGameAndSignsOut() {
        // A test user with null id and name makes the login end in cancel and stay logged out.
        // User fb-7 succeeds, the upload sent to con/udu carries userid fb-7, and loadData returns
        // the same JSON to Unity. Log-out takes effect asynchronously, hence the settle.
        LoginManager.registerTestUser(null, null);
        DataSyncManager.facebookLogIn();
        assertTrue(sent("SettingDialog(Clone)|ReportFacebookLogInCancel|"));
        assertFalse(DataSyncManager.isFacebookLoggedIn());

        LoginManager.registerTestUser("fb-7", "Ann");
        DataSyncManager.facebookLogIn();
        assertTrue(sent("SettingDialog(Clone)|ReportFacebookLogInSuccess|"));
        assertTrue(DataSyncManager.isFacebookLoggedIn());
        DataSyncManager.uploadData("{\"coins\":9,\"level\":31}");
        assertTrue(settle(() -> server.received("con/udu").stream().anyMatch(b -> b.contains("\"userid\":\"fb-7\""))));
        DataSyncManager.loadData();
        assertTrue(sent("SettingDialog(Clone)|ReportLoadDataComplete|{\"coins\":9,\"level\":31}"));
        DataSyncManager.facebookLogOut();
        assertTrue(settle(() -> !DataSyncManager.isFacebookLoggedIn()));
    }

    /**
     * Counts only the requests on this path whose query ends in lev=401, so other levels' requests
     * don't affect the count.
     */
    private long levelRequests() {
        return server.received("Y29udC9sZXZjb250").stream().filter(q -> q.endsWith("lev=401")).count();
    }

    @Test
    public void busEventsReachUnityAndTheServer() {
        // the start's own tag query has found the group; level config requests now ask for level 401
        assertTrue(settle(() -> "B".equals(app.services.PrefsHelper.getString(activity, "tag_group_124"))));
        // The stored notif_cur_level is set before the events are posted. The UserTagEvent then
        // brings a new tag query and the first level request.
        MyApplication.instance.getPlayerPrefs().edit().putInt("notif_cur_level", 450).commit();
        int tags = server.received("tag/query").size();
        EventBus.getDefault().post(new UserTagEvent());
        assertTrue(settle(() -> server.received("tag/query").size() > tags && levelRequests() == 1));
        // The two LevelConfigEvents together add just one more level request, and the idle
        // confirms that no third request follows.
        EventBus.getDefault().post(new LevelConfigEvent(false));
        EventBus.getDefault().post(new LevelConfigEvent(true));
        assertTrue(settle(() -> levelRequests() == 2));
        idle(500);
        assertEquals(2, levelRequests());
        EventBus.getDefault().post(new ReUpdateEvent());
        assertTrue(sent("GameMaster(Clone)|OnReUpdate|"));
    }

    @Test
    public void analyticsCallsAndRemoteConfigGetters() {
        // logEvent shows up under AppEventsLogger, and a JSON parameter string is turned into a
        // Bundle in the Firebase log. fbLoaded is not logged until getConfigString has filled
        // mConfigString, and is logged afterwards.
        UnityPlayerActivity.logEvent("level_up");
        assertTrue(logged("AppEventsLogger", "level_up"));
        FirebaseAnalyticsHelper.sendEvent("share", "{\"level\":12}");
        assertTrue(logged("FirebaseAnalytics", "share Bundle[{level=12}]"));
        FirebaseAnalyticsHelper.sendAdClickEvent(9);
        assertTrue(logged("FirebaseAnalytics", "Finish_level_double_ad_click"));
        FirebaseAnalyticsHelper.sendEvent("fbLoaded", new Bundle());
        assertFalse(logged("FirebaseAnalytics", "fbLoaded"));
        UnityPlayerActivity.getConfigString("1", "1", "0", "0", "0", "0", "0", "0", "0", "0", "1");
        assertTrue(settle(() -> activity.mConfigString != null));
        FirebaseAnalyticsHelper.sendEvent("fbLoaded", new Bundle());
        assertTrue(logged("FirebaseAnalytics", "fbLoaded"));
        // User behaviour logging is off, and ntf_check_minutes reads its default of 60.
        assertFalse(RemoteConfigHelper.isKeyEnable("user_behavior_log_enable"));
        assertFalse(UnityPlayerActivity.isUserBehaviorLogEnable());
        assertEquals(60, RemoteConfigHelper.getValueByKey("ntf_check_minutes"));
        // a fetched remote value takes effect, and falls back to the default once withdrawn
        FirebaseRemoteConfig.publishForTest("ntf_check_minutes", "30");
        RemoteConfigHelper.fetchConfig();
        assertTrue(settle(() -> RemoteConfigHelper.getValueByKey("ntf_check_minutes") == 30));
        FirebaseRemoteConfig.publishForTest("ntf_check_minutes", null);
        RemoteConfigHelper.fetchConfig();
        assertTrue(settle(() -> RemoteConfigHelper.getValueByKey("ntf_check_minutes") == 60));
    }

    @Test
    public void theSyncJobReportsOnlineAtMostEveryTenMinutes() {
        int online = server.received("sdk/online").size();
        int logs = server.received("log/online").size();
        int reports = server.received("log/report").size();
        // The first job run sends one request each to sdk/online, log/online and log/report. A
        // second run right away adds another report but no online report, because the online
        // report goes out at most every ten minutes.
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        assertTrue(settle(() -> server.received("sdk/online").size() == online + 1
                && server.received("log/online").size() == logs + 1 && server.received("log/report").size() == reports + 1));
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        assertTrue(settle(() -> server.received("log/report").size() == reports + 2));
        assertEquals(online + 1, server.received("sdk/online").size());
    }

    @Test
    public void theInstallReferrerIsKeptReportedAndItsKeywordReachesUnity() {
        // The flag is cleared so this broadcast is handled. The referrer is kept under
        // INSTALL_REFERRER_BACKUP, its utm_term reaches Unity and is stored as the first-launch
        // keyword, the latest sdk/referrer body carries it, and a sync follows.
        RfReceiver.referrerReceived = false;
        int syncs = server.received("sdk/sync").size();
        new RfReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=search&utm_term=wordgames"));
        assertEquals("utm_source=search&utm_term=wordgames",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("INSTALL_REFERRER_BACKUP", null));
        assertTrue(sent("GameMaster(Clone)|OnKeywordCallback|wordgames"));
        assertEquals("wordgames", MyApplication.instance.getPlayerPrefs().getString("SP_FIRST_LAUNCHER_KEYWORD", null));
        List<String> referrers = server.received("sdk/referrer");
        assertTrue(referrers.get(referrers.size() - 1).contains("utm_term=wordgames"));
        assertTrue(settle(() -> server.received("sdk/sync").size() > syncs));
    }
}
