/*
 * Tests the SDK startup path and its background receivers and services against the game server,
 * the shadowed JobScheduler and AlarmManager, and the default SharedPreferences. setUp clears
 * SdkInitializer.instance and turns StartupTasks off, so each test starts uninitialised.
 * AppConfig.fetch turns StartupTasks back on, which the scheduler test asserts. The helpers count
 * requests per server path, check whether a job id is pending, read the next alarm's Intent, and
 * search the bodies received on a path for a piece of text. A deferred app link set for one test
 * is cleared in tearDown, so later tests do not inherit it.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.applinks.AppLinkData;
import com.fenvidor.puzzle.game.connect.AppTest;
import com.yz.base.ptoer.CuEBR;
import com.yz.base.ptoer.HRAR;
import com.yz.base.ptoer.HeULR;
import com.yz.base.ptoes.LiSS;
import com.yz.base.ptoes.MgBSS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import actions.Receiver;
import actions.ReceiverRegistry;
import app.services.AnalyticsTracker;
import busevents.EndEvent;
import busevents.StartEvent;
import config.AppConfig;
import config.AppPrefs;
import de.greenrobot.event.EventBus;
import gameserver.GameServer;
import referrer.ReferrerHelper;
import tasks.InstallStore;

public class SdkTest extends AppTest {
    private final GameServer server = GameServer.start();
    private final Catcher catcher = new Catcher();
    private Application app;
    private SharedPreferences defaults;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // SdkInitializer.getInstance builds a new instance after this, instead of reusing state
        // left by an earlier test.
        SdkInitializer.instance = null;
        StartupTasks.enabled = false;
        EventBus.getDefault().register(catcher);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(catcher);
        AppLinkData.setDeferredLinkForTest(null);
    }

    private int count(String path) {
        return server.received(path).size();
    }

    private boolean jobPending(int id) {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id) != null;
    }

    private Intent nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // When no alarm is set, an empty Intent comes back, so callers can read its action or
        // component without a null check; its component is then null.
        return alarm == null ? new Intent() : shadowOf(alarm.operation).getSavedIntent();
    }

    private boolean received(String path, String text) {
        for (String body : server.received(path)) {
            if (body.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReportsToTheServerStoresAndSchedules() {
        // The nanoTime suffix makes the referrer unique, so a body containing it can only come
        // from this run. One settle waits for the referrer and the deep link plus the config,
        // locale, attribution and install requests. The test then checks that the send flag and
        // the deferred deep link are stored, the version is saved, job 9001 is pending and a token
        // eventually exists.
        String referrer = "utm_source=ads" + System.nanoTime();
        defaults.edit().putString("INSTALL_REFERRER_BACKUP", referrer).apply();
        AppLinkData.setDeferredLinkForTest(Uri.parse("fastone://level/" + referrer));
        new AnalyticsTracker(app).initAnalytics();
        assertTrue(settle(() -> received("sdk/referrer", referrer) && received("sdk/deeplink", referrer)
                && count("sdk/config") > 0 && count("sdk/locale") > 0 && count("sdk/attribution") > 0 && count("sdk/install") > 0));
        assertTrue(defaults.getBoolean("INSTALL_REFERRER_SEND", false));
        assertEquals("fastone://level/" + referrer, defaults.getString("deferred_deeplink", null));
        assertTrue(AppPrefs.getInstance(app).isVersionSaved());
        assertTrue(jobPending(9001));
        assertTrue(settle(() -> AppConfig.getToken(app) != null));
    }

    @Test
    public void theReferrerIsReportedOnlyOnce() {
        int before = count("sdk/referrer");
        // The live send and the stored-referrer send carry the same referrer, yet only one
        // sdk/referrer request results.
        ReferrerHelper.sendReferrer(app, "utm_source=a", "150", 0, 0);
        ReferrerHelper.sendStoredReferrer(app, "utm_source=a", "150", defaults);
        assertEquals(before + 1, count("sdk/referrer"));
    }

    @Test
    public void withStartupTasksTheSchedulerQueuesTasksThatHeulrRuns() {
        // With StartupTasks on, init schedules job 9002, records an install time and sets an alarm
        // with the daily task action. Running that alarm through HeULR makes one sdk/task request.
        // An unknown action makes none, and the idle before the final count gives a stray request
        // time to appear.
        AppConfig.fetch(app);
        assertTrue(StartupTasks.enabled);
        SdkInitializer.getInstance(app).init(new EventTracker().setUserId("u1"));
        assertTrue(jobPending(9002));
        assertTrue(InstallStore.getInstance(app).getInstallTime() > 0);
        Intent alarm = nextAlarm();
        assertEquals("com.yz.task.daily", alarm.getAction());
        int before = count("sdk/task");
        new HeULR().onReceive(app, alarm);
        assertTrue(settle(() -> count("sdk/task") == before + 1));
        new HeULR().onReceive(app, new Intent("com.yz.task.unknown"));
        idle(1000);
        assertEquals(before + 1, count("sdk/task"));
    }

    @Test
    public void cuebrStoresOrRemovesItsValuesAndRefreshes() {
        SdkInitializer.getInstance(app);
        int configs = count("sdk/config");
        // Action com.yz.acton.st.rf with stg and str extras stores both values and starts a config
        // refresh, which is bracketed by one StartEvent and one EndEvent. The same action with
        // ststp set removes both values.
        new CuEBR().onReceive(app, new Intent("com.yz.acton.st.rf").putExtra("stg", "g2").putExtra("str", "r5"));
        assertEquals("g2", defaults.getString("stg", null));
        assertEquals("r5", defaults.getString("str", null));
        assertTrue(settle(() -> count("sdk/config") > configs && catcher.count(StartEvent.class) == 1));
        assertTrue(settle(() -> catcher.count(EndEvent.class) == 1));
        new CuEBR().onReceive(app, new Intent("com.yz.acton.st.rf").putExtra("ststp", true));
        assertNull(defaults.getString("stg", null));
        assertNull(defaults.getString("str", null));
    }

    @Test
    public void otherActionsReachTheirReceiversThroughLiss() {
        AppConfig.fetch(app);
        SdkInitializer.getInstance(app).init(new EventTracker().setUserId("u1"));
        // CuEBR hands other actions to LiSS by starting it as a service, and running the captured
        // Intent performs the task as one sdk/task request.
        new CuEBR().onReceive(app, new Intent("com.yz.task.daily"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LiSS.class.getName(), started.getComponent().getClassName());
        int before = count("sdk/task");
        Robolectric.buildIntentService(LiSS.class, started).handleIntent();
        assertTrue(settle(() -> count("sdk/task") == before + 1));
        // the service's worker hands each action to the main thread
        Thread[] ran = new Thread[1];
        ReceiverRegistry.getInstance(app).register(new Receiver("com.yz.task.main", (r, a) -> ran[0] = Thread.currentThread()));
        HandlerThread worker = new HandlerThread("liss");
        worker.start();
        // notifyListeners is called from a background HandlerThread. Because the receiver's
        // recorded thread is the main looper's thread, delivery is moved to the main thread.
        new Handler(worker.getLooper()).post(() -> LiSS.notifyListeners(app, "com.yz.task.main"));
        assertTrue(settle(() -> ran[0] != null));
        worker.quit();
        assertEquals(Looper.getMainLooper().getThread(), ran[0]);
    }

    @Test
    public void hrarRefreshesTheConfigAndSetsTheNextRefresh() {
        quiet("sdk/config");
        int before = count("sdk/config");
        // A single HRAR run makes exactly one config request and then sets an alarm whose
        // component is HRAR itself, so the refresh repeats.
        new HRAR().onReceive(app, new Intent());
        assertTrue(settle(() -> count("sdk/config") == before + 1));
        assertTrue(settle(() -> {
            Intent next = nextAlarm();
            return next.getComponent() != null && HRAR.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    @Test
    public void mgbssSyncsAtMostEveryFifteenMinutesAndReportsTheStartup() {
        AppConfig.fetch(app);
        SdkInitializer.getInstance(app);
        new EventTracker().setUserId("u1");
        int syncs = count("sdk/sync");
        int reports = count("sdk/report");
        // The first MgBSS run makes one sync and one report and posts one StartEvent and one
        // EndEvent. A second run right away still ends with an EndEvent but adds no sync, because
        // syncs are spaced at least fifteen minutes apart.
        Robolectric.buildIntentService(MgBSS.class).handleIntent();
        assertTrue(settle(() -> count("sdk/sync") == syncs + 1 && count("sdk/report") == reports + 1));
        assertTrue(settle(() -> catcher.count(EndEvent.class) == 1));
        assertEquals(1, catcher.count(StartEvent.class));
        Robolectric.buildIntentService(MgBSS.class).handleIntent();
        assertTrue(settle(() -> catcher.count(EndEvent.class) == 2));
        assertEquals(syncs + 1, count("sdk/sync"));
    }
}
