/*
 * Drives the static calls Unity makes into the running game. Before each test, launch builds and
 * fully starts UnityPlayerActivity. The test then calls bridge methods and waits, through
 * AppTest's settle and sent, for a Unity message logged as "object|method|argument" or for a
 * request at GameServer. Purchases go through the BillingClient stub, which cancels every flow
 * unless approveNextPurchase has paid for the next one. owned() asks that stub, through a fresh
 * BillingManager, what it still hands back. Several tests start a second activity to see what a
 * new start gets from caches or the store.
 */
package com.fenvidor.puzzle.game.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenvidor.puzzle.game.connect.adbridge.LevelBridge;
import com.fenvidor.puzzle.game.connect.adbridge.UnityAdBridge;
import com.fenvidor.puzzle.game.connect.ads.AdLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.services.ConfigKeys;
import billing.BillingManager;
import gameserver.GameServer;

/** The bridge calls Unity makes on the running game. */
public class GameBridgeTest extends AppTest {
    /**
     * Used only to read which requests reached the game server, by path.
     */
    private final GameServer server = GameServer.start();
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is running
        // before each test's first bridge call.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Counts exact matches, so a repeated message counts each time; the purchase test compares
     * this count before and after a second start.
     */
    private int count(String message) {
        int n = 0;
        for (String m : unityMessages()) {
            n += m.equals(message) ? 1 : 0;
        }
        return n;
    }

    /** The products the store hands back to a new purchase query. */
    private List<String> owned() {
        // Filled by the listener below and read only after idle returns.
        List<String> owned = Collections.synchronizedList(new ArrayList<>());
        // Records the first product of each purchase list that BillingManager reports after its
        // purchase query; the other callbacks are ignored.
        new BillingManager(activity, new BillingManager.Listener() {
            public void billingReady() { }
            public void onPurchasesUpdated(List<Purchase> purchases) { owned.add(purchases.get(0).getProducts().get(0)); }
            public void onBillingDisconnected() { }
            public void consumeResult(String token, int result) { }
        }).queryPurchases();
        // The stub answers on the main looper, so the query's answer arrives only while idle runs
        // it.
        idle(1000);
        return owned;
    }

    private void setInstallTime(long time) {
        // commit() writes synchronously, so the app's next read of install_time already sees the
        // new value.
        activity.getSharedPreferences("app_state", 0).edit().putLong("install_time", time).commit();
    }

    @Test
    public void theAppStartRunsLoginAnalyticsTagQueryLevelConfigAndRemoteConfig() {
        // Waits for at least two tag queries, a level config request ending in lev=1 and a launch
        // analytics event, all sent by the start alone.
        assertTrue(settle(() -> server.received("tag/query").size() >= 2
                && server.received("Y29udC9sZXZjb250").stream().anyMatch(q -> q.endsWith("lev=1"))
                && server.received("stat/event").stream().anyMatch(e -> e.contains("\"category\":\"launch\""))));
        // The default of 9 would come back if the remote config had not loaded; 6 is the served
        // value.
        assertEquals(6, com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper.getValueByKey("ntf_delay", 9));
        assertFalse(app.services.PrefsHelper.getBoolean(activity, "first_login", true));
        assertEquals(activity, UnityPlayerActivity.sPlayerActivity);
        assertTrue(UnityPlayerActivity.mIsRunning);
    }

    @Test
    public void buyingUnpaidFailsAndPaidWithoutVerifySucceeds() {
        // Product details come back asynchronously, so prices are null until the stub's answer has
        // run.
        assertTrue(settle(() -> UnityPlayerActivity.getSkuPrice("diamond_pack_2") != null));
        assertEquals("$4.99", UnityPlayerActivity.getSkuPrice("diamond_pack_2"));
        assertEquals("$1.99", UnityPlayerActivity.getSkuPrice("week_card"));
        // No approval is pending, so the stub ends this flow USER_CANCELED and Unity gets
        // PaymentFailure with an empty argument.
        UnityPlayerActivity.buyDiamonds("diamond_pack_1", "0");
        assertTrue(sent("GameMaster(Clone)/PaymentController|PaymentFailure|"));
        assertFalse(UnityPlayerActivity.getRemoveAdsUnlocked());
        // The approval covers only the next flow; the stub clears it inside launchBillingFlow.
        BillingClient.approveNextPurchase();
        // With "0" as the second argument no verification is expected; the next test passes "1"
        // and sees one more verifyApi request.
        UnityPlayerActivity.buyDiamonds("diamond_pack_1", "0");
        assertTrue(sent("GameMaster(Clone)/PaymentController|PaymentSuccess|diamond_pack_1"));
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
        assertEquals(1, MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0));
        // the purchase was consumed: a new start is not paid again
        int paid = count("GameMaster(Clone)/PaymentController|PaymentSuccess|diamond_pack_1");
        // A second start queries purchases again; the unchanged success count and pack count show
        // the consumed purchase is not delivered twice.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle(1000);
        assertEquals(paid, count("GameMaster(Clone)/PaymentController|PaymentSuccess|diamond_pack_1"));
        assertEquals(1, MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0));
        assertFalse(owned().contains("diamond_pack_1"));
    }

    @Test
    public void verifiedPurchasesAreConsumedOrAcknowledged() {
        assertTrue(settle(() -> UnityPlayerActivity.getSkuPrice("week_card") != null));
        // Baseline, since earlier requests to the verify path may already be recorded.
        int verifies = server.received(ConfigKeys.verifyApi).size();
        BillingClient.approveNextPurchase();
        UnityPlayerActivity.buyDiamonds("diamond_pack_3", "1");
        assertTrue(sent("GameMaster(Clone)/PaymentController|PaymentSuccess|diamond_pack_3"));
        assertEquals(verifies + 1, server.received(ConfigKeys.verifyApi).size());
        // No subscription exists before week_card is bought, so this is false.
        assertFalse(UnityPlayerActivity.isSubscriptionAvailable());
        BillingClient.approveNextPurchase();
        UnityPlayerActivity.startSubscription("week_card", "1");
        assertTrue(sent("GameMaster(Clone)/PaymentController|PaymentSuccess|week_card"));
        assertTrue(UnityPlayerActivity.isSubscriptionAvailable());
        // both purchases were consumed or acknowledged: the store no longer hands them back
        List<String> owned = owned();
        assertFalse(owned.contains("diamond_pack_3"));
        assertFalse(owned.contains("week_card"));
    }

    @Test
    public void giftCodesKnownAndUnknown() throws Exception {
        // The server knows WINTER50 and answers with its rewards; an unknown code gets result 0
        // and no data.
        UnityPlayerActivity.verifyGiftCode("WINTER50");
        assertTrue(sent("GameMaster(Clone)|OnGiftCodeVerificationCallback|{\"result\":1,\"data\":{\"diamond\":50,\"hint\":3}}"));
        UnityPlayerActivity.verifyGiftCode("NOSUCHCODE");
        assertTrue(sent("GameMaster(Clone)|OnGiftCodeVerificationCallback|{\"result\":0}"));
    }

    @Test
    public void configAndHomeContentLoadAndAreRead() throws Exception {
        // a request that fails (the server unreachable) does not stop the next one
        String host = System.getProperty("server.host");
        // Nothing listens on port 1, so this request fails; the test then checks that a later
        // request still goes out and is answered.
        System.setProperty("server.host", "http://127.0.0.1:1");
        // Nothing is cached yet, so the call returns null and loads in the background.
        assertNull(UnityPlayerActivity.getConfigString("1", "5", "0", "0", "0", "0", "0", "0", "0", "0", "1"));
        idle(1000);
        System.setProperty("server.host", host);
        // Still null: the answer arrives later and is stored in mConfigString, which settle waits
        // for.
        assertNull(UnityPlayerActivity.getConfigString("1", "5", "0", "0", "0", "0", "0", "0", "0", "0", "0"));
        assertTrue(settle(() -> activity.mConfigString != null));
        // The second argument, 5, is sent to the server as lvl=5.
        assertTrue(server.received("Y29uZmlnL2dpcHM=").stream().anyMatch(q -> q.contains("lvl=5")));
        // a new start answers at once from the cached config
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String config = UnityPlayerActivity.getConfigString("1", "5", "0", "0", "0", "0", "0", "0", "0", "0", "0");
        assertEquals(1, new JSONObject(config).getInt("isSendAdLoadLog"));
        // The served config replaces level 15 but not levels 12 or 5.
        assertTrue(LevelBridge.isReplaceLevel(15));
        assertFalse(LevelBridge.isReplaceLevel(12));
        assertFalse(LevelBridge.isReplaceLevel(5));
        // Home content does not come back from this call; it reaches Unity as the
        // OnHomeConfigRefreshCallback message checked next.
        assertNull(UnityPlayerActivity.getHomeConfig());
        assertTrue(sent("GameMaster(Clone)|OnHomeConfigRefreshCallback|{\"season\":\"winter\",\"daily_bonus\":20,\"featured_mode\":4}"));
    }

    @Test
    public void loginRewardWaitsTwoHoursAfterInstallAndAnIntervalAfterTheLastOne() {
        UnityPlayerActivity.getConfigString("1", "1", "0", "0", "0", "0", "0", "0", "0", "0", "1");
        assertTrue(settle(() -> activity.mConfigString != null));
        // Right after install the reward is 0 and the VIP install check fails.
        assertEquals(0, UnityPlayerActivity.getLoginRewardDiamond());
        assertFalse(UnityPlayerActivity.isInstallTimeValidForVIP());
        // Seven hours back is well past the two-hour wait after install.
        setInstallTime(System.currentTimeMillis() - 7 * 3600 * 1000L);
        int reward = UnityPlayerActivity.getLoginRewardDiamond();
        // The test accepts any reward from 5 to 8.
        assertTrue(reward >= 5 && reward <= 8);
        assertTrue(UnityPlayerActivity.isInstallTimeValidForVIP());
        // Records a reward as just taken, so the next check falls inside the interval and gives 0.
        UnityPlayerActivity.recordWelcomeBack();
        assertEquals(0, UnityPlayerActivity.getLoginRewardDiamond());
    }

    @Test
    public void levelsAreRequestedAnnouncedAndReadFromTheCache() {
        // Level 3 is announced to Unity with OnLevelInfoUpdate and then served from the cache.
        LevelBridge.requestLevelData(3, 1);
        assertTrue(sent("GameMaster(Clone)|OnLevelInfoUpdate|3"));
        assertTrue(LevelBridge.getLevelData(3).contains("\"words\":[\"ART\",\"RAT\",\"TAR\"]"));
        // A level with no data gives an empty string, not null.
        assertEquals("", LevelBridge.getLevelData(77));
        // Level 1 is loaded at start without being announced, so no OnLevelInfoUpdate|1 message is
        // expected.
        assertTrue(settle(() -> !LevelBridge.getLevelData(1).isEmpty()));
        assertEquals(0, count("GameMaster(Clone)|OnLevelInfoUpdate|1"));
        // the block the player is in decides: level 1's version v3 is no test, level 201's t4 is
        assertFalse(LevelBridge.isTestLevel());
        // Moving the player to level 250 changes nothing until reqLevelCf fetches the level config
        // again.
        MyApplication.instance.getPlayerPrefs().edit().putInt("notif_cur_level", 250).commit();
        assertFalse(LevelBridge.isTestLevel());
        LevelBridge.reqLevelCf();
        assertTrue(settle(LevelBridge::isTestLevel));
    }

    @Test
    public void rewardedAndInterstitialAdsThroughTheBridge() {
        // Ad type 2 loads, and showing it sends OnAdClosed and OnAdRewarded; once shown it is no
        // longer loaded.
        UnityAdBridge.loadAd(2);
        assertTrue(sent("GameMaster(Clone)/AndroidAdBridge|OnAdLoaded|2"));
        assertTrue(UnityAdBridge.isAdLoaded(2));
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(2));
        UnityAdBridge.showAd(2);
        assertTrue(sent("GameMaster(Clone)/AndroidAdBridge|OnAdClosed|2"));
        assertTrue(unityMessages().contains("GameMaster(Clone)/AndroidAdBridge|OnAdRewarded|2"));
        assertFalse(UnityAdBridge.isAdLoaded(2));
        // For type 4 the test only checks that it is loaded and then consumed by showAd; no reward
        // message is checked.
        UnityAdBridge.loadAd(4);
        assertTrue(sent("GameMaster(Clone)/AndroidAdBridge|OnAdLoaded|4"));
        assertTrue(UnityAdBridge.isAdLoaded(4));
        UnityAdBridge.showAd(4);
        assertTrue(settle(() -> !UnityAdBridge.isAdLoaded(4)));
        assertFalse(UnityAdBridge.isLoadAdOnVideoClose(9));
    }

    @Test
    public void adLogsReachTheServer() {
        // The two numbers form slotId "3-5", the first also becomes adType, and the string is sent
        // as placement.
        AdLogUtils.onImpression("unit-7", 3, 5);
        assertTrue(settle(() -> server.received("log/upload").stream().anyMatch(l -> l.contains("\"slotId\":\"3-5\"")
                && l.contains("\"placement\":\"unit-7\"") && l.contains("\"adType\":3"))));
        AdLogUtils.sendImpressionLog("unit-8", "am", 2);
        assertTrue(settle(() -> server.received("log/impression").stream().anyMatch(l -> l.contains("unit-8"))));
    }

    @Test
    public void feedbackShareLaunchLinkAndDeviceCalls() {
        // The feedback intent is a mailto SENDTO whose subject starts with the device tag.
        UnityPlayerActivity.sendFeedback();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback [" + app.network.request.DeviceInfo.getDeviceTag(activity) + "]("));
        UnityPlayerActivity.shareApp();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_app_text),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getFilesDir().getAbsolutePath(), UnityPlayerActivity.getDataFilesDir());
        assertNotNull(UnityPlayerActivity.getAndroidUuid());
        // A start without a data URI leaves the launch URL null; the VIEW intent below sets it.
        assertNull(UnityPlayerActivity.getLaunchURLString());
        Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://level/5"))).setup();
        assertEquals("fastone://level/5", UnityPlayerActivity.getLaunchURLString());
    }
}
