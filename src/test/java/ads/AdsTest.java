/*
 * Drives the ad layer through its public entry points under Robolectric and checks the results in
 * four places: listener calls, EventBus events counted by the Catcher, the slots held by
 * AdManager, and the requests the game server receives. The cases are rewarded ads, position
 * sessions, interstitial groups, refused loads and stale cache entries. Each test gets a fresh
 * Activity, and the Catcher is registered on the default bus only between setUp and tearDown.
 * tearDown also empties AdManager of stale entries and clears AdGroupHelper, because those
 * singletons outlive the test instance. Waits go through settle because loads, shows and closes
 * finish after the triggering call returns.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenvidor.puzzle.game.connect.AppTest;
import com.yz.common.re.ADWReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import adcore.AdManager;
import adcore.AdSession;
import adevents.AdDismissedEvent;
import adevents.AdLoadedEvent;
import adevents.AdRewardClosedEvent;
import adevents.RewardEarnedEvent;
import adgroup.AdGroupHelper;
import adplacement.AdPlacement;
import adresult.AdResult;
import adresult.CachedAd;
import de.greenrobot.event.EventBus;
import gameserver.GameServer;
import interstitial.AdConstants;
import listeners.RewardListener;
import rewarded.RewardedAd;

public class AdsTest extends AppTest {
    /**
     * JUnit builds a new test instance for each test, so each test starts with a fresh Catcher
     * whose counts begin at zero.
     */
    private final Catcher catcher = new Catcher();
    private Activity activity;

    /** Records the listener calls by name. */
    static class Recorder implements RewardListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoaded(AdResult adResult) { calls.add("loaded"); }
        public void onAdEvent(AdAdapter adAdapter, int event, JSONObject data) { calls.add("event"); }
        public void onAdCompleted() { calls.add("completed"); }
        public void onAdapterFinished(AdAdapter adAdapter) { calls.add("finished"); }
        public void onAdShown(AdAdapter adAdapter) { calls.add("shown"); }
        public void onAdFailed(int errorCode) { calls.add("failed " + errorCode); }
        public void onAdError(int code, String message, String detail) { calls.add("error"); }
        public void onAdClicked(AdAdapter adAdapter) { calls.add("clicked"); }
        public void onAdClosed() { calls.add("closed"); }
        public void onAdRewarded() { calls.add("rewarded"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(catcher);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(catcher);
        // Both singletons live across tests, so without this reset a later test could find an ad
        // cached here.
        AdManager.getInstance().dropStale();
        AdGroupHelper.getInstance(activity).clear();
    }

    @Test
    public void rewardedLoadsIntoSlotTwoAndShowingRewardsAndCloses() {
        Recorder recorder = new Recorder();
        RewardedAd ad = new RewardedAd(activity, 2);
        ad.setListener(recorder);
        ad.load();
        assertTrue(settle(() -> recorder.calls.contains("loaded")));
        assertNotNull(AdManager.getInstance().getAdapter(2));
        assertTrue(new RewardedAd(activity, 2).show());
        assertTrue(settle(() -> recorder.calls.contains("closed")));
        assertTrue(recorder.calls.indexOf("rewarded") < recorder.calls.indexOf("closed"));
        assertNull(AdManager.getInstance().getAdapter(2));
        assertFalse(new RewardedAd(activity, 2).show());
        assertEquals(0, catcher.count(RewardEarnedEvent.class));
    }

    @Test
    public void positionSessionsShareSlot1001AndPostTheirRewardAndClose() {
        // The session is built with id 1000, yet showCached is asked for slot 1001, the slot
        // shared by position sessions. The reward comes back here as a bus event rather than as a
        // listener call.
        new AdSession(activity, 1000, 13, AdPlacement.forGroup(activity, "rewarded")).load();
        assertTrue(settle(() -> catcher.count(AdLoadedEvent.class) == 1));
        assertTrue(AdManager.getInstance().showCached(activity, 1001, "rewarded"));
        assertTrue(settle(() -> catcher.count(AdRewardClosedEvent.class) == 1));
        assertEquals(1, catcher.count(RewardEarnedEvent.class));
    }

    @Test
    public void interstitialTypesWaitOnTheSharedSlotAndShowOnce() {
        // The count is taken first because the server keeps requests from earlier tests, so only
        // this test's single extra log/ad request is measured.
        int logs = GameServer.start().received("log/ad").size();
        new AdConstants(activity, 4).load();
        assertTrue(settle(() -> catcher.count(AdLoadedEvent.class) == 1));
        // Type 9 loads after type 4, and the group keeps both ids in load order. Both share the
        // one adapter in slot 1001.
        new AdConstants(activity, 9).load();
        assertTrue(settle(() -> catcher.count(AdLoadedEvent.class) == 2));
        assertEquals(Arrays.asList(4, 9), AdGroupHelper.getInstance(activity).getLoadedAdIds());
        assertNotNull(AdManager.getInstance().getAdapter(1001));
        // Showing type 4 uses up the shared slot, so type 9 then has nothing to show, the loaded
        // list empties, and exactly one dismissal is posted.
        assertTrue(new AdConstants(activity, 4).show(4));
        assertFalse(new AdConstants(activity, 9).show(9));
        assertTrue(AdGroupHelper.getInstance(activity).getLoadedAdIds().isEmpty());
        assertEquals(1, catcher.count(AdDismissedEvent.class));
        assertTrue(settle(() -> GameServer.start().received("log/ad").size() == logs + 1));
    }

    @Test
    public void aRefusedLoadReachesTheListenerAsFailed() {
        Recorder recorder = new Recorder();
        AdSession session = new AdSession(activity, 1, 2, Arrays.asList(new AdPlacement("am", "", 2, 5, 60000),
                new AdPlacement("fb", "", 2, 5, 60000)));
        session.setRewardListener(recorder);
        session.load();
        assertTrue(settle(() -> recorder.calls.contains("failed 1001")));
        assertTrue(session.isClosed());
        assertFalse(recorder.calls.contains("loaded"));
    }

    @Test
    public void staleAdsAreNotShownAndTheWorkerDropsThem() {
        AdPlacement placement = AdPlacement.forGroup(activity, "rewarded").get(0);
        boolean[] shown = {false};
        AdResult result = new AdResult() {
            @Override
            public void show() {
                shown[0] = true;
            }
        };
        long old = System.currentTimeMillis() - 2 * placement.getTtl();
        AdManager.getInstance().store(2, new CachedAd(result, placement.getKey(), 2, 5, old, placement.getTtl()));
        assertFalse(AdManager.getInstance().showCached(activity, 2, "rewarded"));
        assertFalse(shown[0]);
        AdManager.getInstance().store(2, new CachedAd(result, placement.getKey(), 2, 5, old, placement.getTtl()));
        // An empty Intent is enough to start the worker; the test then waits until lookups for the
        // placement key return null.
        new ADWReceiver().onReceive(activity, new Intent());
        assertTrue(settle(() -> AdManager.getInstance().findCached(2, placement.getKey()) == null));
    }
}
