/*
 * Fetches the data for one level and keeps it fresh through a stored version id. buildRequest
 * parses the level from params[0], logs an analytics event, and sends the last known version id
 * with the level. parseResponse stores the returned version id and the time in preferences, caches
 * the level content for a year and may notify Unity. The level field is set in buildRequest and
 * read in parseResponse, so the same instance must build a request before it parses that request's
 * response.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import app.services.PrefsHelper;

import cache.CacheManager;
import cache.CacheRecord;
import codec.Base64Helper;
import codec.TextCipher;
import http.RequestBuilder;
import http.Response;
import http.StringParser;
import json.JsonData;
import model.LevelData;
import network.BaseRequest;
import network.RequestFactory;
import network.ServerConfig;

public class LevelInfoRequest extends BaseRequest<LevelData> {

    public static final String API_PATH = Base64Helper.decode("Y29udC9sZXZjb250", "utf8");

    public LevelInfoRequest(Context context) {
        super(context, API_PATH);
    }

    /**
     * Last level requested by this instance; it links buildRequest to parseResponse and defaults
     * to 1.
     */
    private int level = 1;

    @Override
    protected Response buildRequest(String api, String executeUrl, String... params) {

        try {
            // A missing or non-numeric params[0] falls back to level 1; for example, "abc"
            // requests level 1.
            level = Integer.parseInt(params[0]);
        } catch (Exception e) {
            level = 1;
        }

        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_query_data");

        RequestBuilder requestBuilder = RequestFactory.createDefault(mContext, ServerConfig.getHost());

        requestBuilder.setParser(new StringParser());
        requestBuilder.addHeader(Base64Helper.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(mContext));

        // Preference keys are kept per level, such as "lvl_version_id7" and "lvl_version_time7"
        // for level 7.
        String versionKey = "lvl_version_id" + level;

        String versionId = PrefsHelper.getString(mContext, versionKey);

        // a cached version older than a year is requested again from scratch
        if (System.currentTimeMillis() - PrefsHelper.getLong(mContext, "lvl_version_time" + level) > (365L * 24 * 3600 * 1000)) {
            // The age limit works out to 365 × 24 × 3600 × 1000 = 31,536,000,000 ms.
            versionId = "0";
        }

        return requestBuilder.url(executeUrl).addParam("vid", versionId).addParam("lev", level).get();
    }

    @Override
    protected LevelData readCache(CacheRecord storage, String api, String... params) {
        // Entries are stored as LevelData by parseResponse, keyed by the api and params[0].
        return storage.getObject(LevelData.class);
    }

    @Override
    protected LevelData parseResponse(Response response, String api, String... params) {
        try {
            if (response != null && response.body() != null) {
                String body = (String) response.body();
                if (!TextUtils.isEmpty(body)) {
                    String decodeBody = TextCipher.transform(body, -15);
                    JsonData data = new JsonData(decodeBody);
                    data = data.optObject("data");

                    if (data != null) {
                        String versionId = data.optString("vid");
                        // A reply without "vid" is rejected before anything is stored, so the
                        // stored version and time only change on a usable reply.
                        if (TextUtils.isEmpty(versionId)) {
                            return null;
                        }

                        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_received_data");

                        String versionKey = "lvl_version_id" + level;
                        PrefsHelper.putString(mContext, versionKey, versionId);
                        PrefsHelper.putLong(mContext, "lvl_version_time" + level, System.currentTimeMillis());

                        LevelData levelData = new LevelData();
                        levelData.setContent(data.toString());

                        // The cache key uses params[0] as given, not the parsed level, and the
                        // lifetime is the same one year used for the version check.
                        CacheManager.save("temp", 365L * 24 * 3600 * 1000, levelData, api, params[0]);

                        // params[1] must exist; the value "1", compared without regard to case,
                        // tells the Unity object GameMaster(Clone) which level was updated.
                        if (params[1].equalsIgnoreCase("1")) {
                            UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnLevelInfoUpdate", String.valueOf(level));
                        }

                        return levelData;
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}
