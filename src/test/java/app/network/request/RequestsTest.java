/*
 * Sends the app's network requests to the local GameServer and checks the answers, the headers and
 * bodies the server received, and what is cached afterwards. The cases are gift codes, params and
 * level config read back from CacheManager, user-data round trips, home content, purchase
 * verification, tag queries, analytics batching, remote config, and TextCipher's reversible shift.
 * The server is started and the Application fetched in setUp, and the Catcher collects bus events
 * only between setUp and tearDown. Counts taken from server.received are compared against a
 * baseline because the server also holds earlier tests' requests.
 */
package app.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvidor.puzzle.game.connect.AppTest;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;
import com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.services.ConfigKeys;
import app.services.PrefsHelper;
import cache.CacheManager;
import codec.TextCipher;
import de.greenrobot.event.EventBus;
import device.DeviceUtils;
import events.LevelConfigEvent;
import gameserver.GameServer;
import json.JsonData;
import model.LevelData;
import model.RemoteData;
import tags.TagManager;
import usertag.UserTagEvent;

public class RequestsTest extends AppTest {
    private GameServer server;
    private Application app;
    private final Catcher catcher = new Catcher();

    @Before
    public void setUp() {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(catcher);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(catcher);
    }

    @Test
    public void giftCodeKnownAndUnknownCarryTheDeviceHeader() throws Exception {
        JsonData known = new CdKeyVerifyRequest(app).request("WELCOME100");
        assertEquals(1, known.getInt("result"));
        assertEquals(100, known.getObject("data").getInt("diamond"));
        assertEquals(DeviceUtils.getUserId(app), server.lastDevice().getString("ud"));
        assertEquals(0, new CdKeyVerifyRequest(app).request("NOPE").getInt("result"));
    }

    @Test
    public void configIsRequestedWithParamsThenReadFromTheCache() {
        // fetch returns null before any request, so the cache starts empty. The request's
        // key/value arguments appear in the query, as lvl=12 does here, and the following fetch
        // returns the identical content from the cache.
        assertNull(new ParamsRequest(app).fetch(""));
        RemoteData fresh = new ParamsRequest(app).request("upg", "1", "lvl", "12");
        assertTrue(server.received(ParamsRequest.API_PATH).get(0).contains("lvl=12"));
        RemoteData cached = new ParamsRequest(app).fetch("");
        assertEquals(fresh.getContent(), cached.getContent());
        assertEquals(1, new JsonData(cached.getContent()).getObject("config").getObject("login_reward").getInt("enable"));
    }

    @Test
    public void levelIsRequestedStoredAndReadFromTheCache() {
        // Requesting level 2 stores its vid under a pref key made of a prefix and the level id
        // ("lvl_version_id" plus "2"), tells Unity through GameMaster, and caches the content. An
        // unknown level gives null and leaves nothing cached.
        LevelData level = new LevelInfoRequest(app).request("2", "1");
        assertEquals("v2", new JsonData(level.getContent()).optString("vid"));
        assertEquals("v2", PrefsHelper.getString(app, "lvl_version_id2"));
        assertTrue(unityMessages().contains("GameMaster(Clone)|OnLevelInfoUpdate|2"));
        assertEquals(level.getContent(), new LevelInfoRequest(app).fetch("2").getContent());
        assertNull(new LevelInfoRequest(app).request("999", "0"));
        assertNull(new LevelInfoRequest(app).fetch("999"));
    }

    @Test
    public void expiredCacheRecordsAreIgnored() throws Exception {
        RemoteData data = new RemoteData();
        data.setContent("{}");
        // The record is saved with a lifetime of 1, so a 5 ms sleep is enough for find to treat it
        // as expired and return null.
        CacheManager.save("temp", 1, data, "some/api", "");
        Thread.sleep(5);
        assertNull(CacheManager.find("some/api", ""));
    }

    @Test
    public void userDataUploadedComesBackAndAnUnknownUserHasNone() {
        assertTrue(new UserDataUpdateRequest(app).request("u-7", "{\"coins\":5}"));
        assertEquals(5, new JsonData(new UserInfoRequest(app).request("u-7")).getInt("coins"));
        assertNull(new UserInfoRequest(app).request("u-unknown"));
    }

    @Test
    public void homeContent() {
        assertEquals("winter", new ContentListRequest(app).request().getObject("data").optString("season"));
    }

    @Test
    public void purchaseVerifyAcceptsATokenOnceOnly() {
        // Verifying the same token twice gives paymentState 1 the first time and 3 on the replay.
        // The request body is JSON that carries the token under productToken.
        JsonData first = new PurchaseVerifyRequest(app).request("2", "diamond_pack_1", "tok-1");
        assertEquals(1, first.getObject("data").getInt("paymentState"));
        JsonData replay = new PurchaseVerifyRequest(app).request("2", "diamond_pack_1", "tok-1");
        assertEquals(3, replay.getObject("data").getInt("paymentState"));
        assertTrue(server.received(ConfigKeys.verifyApi).get(0).contains("\"productToken\":\"tok-1\""));
    }

    @Test
    public void tagQueryStoresTheGroupAndAnnouncesItOnce() {
        // The first query stores group B in three places: prefs under tag_group_ plus the tag,
        // GROUP_MAP, and the first entry of mUserGroupJson. Exactly one UserTagEvent is posted.
        TagManager.setTag(true, "124");
        assertTrue(settle(() -> catcher.count(UserTagEvent.class) == 1));
        assertEquals("B", PrefsHelper.getString(app, "tag_group_124"));
        assertEquals("B", AnalyticsHelper.GROUP_MAP.get("124").group);
        assertEquals("B", AnalyticsHelper.mUserGroupJson.optJSONObject(0).optString("group"));
        quiet("tag/query");
        // The baseline is read after quiet, so the expected extra query can come only from the
        // second setTag call.
        int queries = server.received("tag/query").size();
        TagManager.setTag(false, "124");
        assertTrue(settle(() -> server.received("tag/query").size() == queries + 1));
        // The idle gives a late second event time to arrive, so the count of 1 shows the repeat
        // query does not post the event again.
        idle(1000);
        assertEquals(1, catcher.count(UserTagEvent.class));
    }

    @Test
    public void analyticsReachTheServerInBatchesAndRealTimeAtOnce() throws Exception {
        AnalyticsHelper analytics = AnalyticsHelper.getInstance(app);
        analytics.init();
        int before = server.received("stat/event").size();
        // A real-time event reaches the server on its own, one request. The sizeLimit ordinary
        // events that follow arrive together as a second request, whose events array holds exactly
        // sizeLimit entries.
        AnalyticsHelper.sendRealTimeEvents("pay", "sku", "consume");
        assertTrue(settle(() -> server.received("stat/event").size() == before + 1));
        for (int i = 0; i < ConfigKeys.sizeLimit; i++) {
            AnalyticsHelper.sendEvents("level", "win", String.valueOf(i));
        }
        assertTrue(settle(() -> server.received("stat/event").size() == before + 2));
        JSONObject batch = new JSONObject(server.received("stat/event").get(before + 1));
        assertEquals(ConfigKeys.sizeLimit, batch.getJSONObject("data").getJSONArray("events").length());
    }

    @Test
    public void remoteConfigDefaultsAndTheLevelConfigEventOfItsFetch() {
        // Before any fetch the given default, 9, comes back. After fetchConfig the fetched value,
        // 6, is returned at once, while LevelConfigEvent is posted later and has to be waited for.
        assertEquals(9, RemoteConfigHelper.getValueByKey("ntf_delay", 9));
        RemoteConfigHelper.fetchConfig();
        assertEquals(6, RemoteConfigHelper.getValueByKey("ntf_delay", 9));
        assertFalse(RemoteConfigHelper.isUserBehaviorLogEnable());
        assertTrue(settle(() -> catcher.count(LevelConfigEvent.class) == 1));
    }

    @Test
    public void textCipherIsReversibleAndLeavesOtherCharactersAlone() {
        // Shifting by 15 and then by -15 restores the text. A character outside printable ASCII
        // such as é passes through unchanged, and "~" plus 1 wraps around to space, so the range
        // from space to tilde is treated as a cycle.
        String text = "{\"a\":\"~ zé\"}";
        assertEquals(text, TextCipher.transform(TextCipher.transform(text, 15), -15));
        assertEquals("é", TextCipher.transform("é", 15));
        assertEquals(" ", TextCipher.transform("~", 1));
    }
}
