/*
 * Wraps one ad network load for a session. create picks a concrete adapter from the ad type and
 * the placement's network. Each subclass's loadAd first asks needsLoad whether AdManager already
 * holds a usable entry for this placement. A fresh load ends in cacheResult, which stores the
 * result in AdManager, followed by notifyLoaded or notifyError, which post a NotifyRunnable to the
 * session's handler instead of calling the session directly. Fields are copied from the session at
 * construction, so later changes to the session's retry settings or activity do not reach an
 * existing adapter.
 */
package ads;

import android.app.Activity;

import org.json.JSONObject;

import adcore.AdManager;
import adcore.AdSession;
import adcore.AdSessionConfig;
import adplacement.AdPlacement;
import adresult.AdResult;
import adresult.CachedAd;
import flags.FeatureFlags;

public abstract class AdAdapter {

    public int placementId;
    public int adType;
    public AdPlacement placement;
    public int configFlag;

    public int sessionType;
    protected final AdSession session;

    public Activity activity;
    public int retryLimit;
    public int retryDelay;

    /**
     * The session must be non-null, since its type, retry settings and activity are read here
     * without a check. configFlag keeps its default of 0 when the session has no config.
     */
    public AdAdapter(AdSession session,
                     int placementId, int adType, AdPlacement placement) {
        this.session = session;
        sessionType = session.type;
        this.placementId = placementId;
        this.placement = placement;
        this.adType = adType;

        retryLimit = session.retryLimit;
        retryDelay = session.retryDelay;
        activity = session.activity;
        AdSessionConfig config = session.config;
        if (config != null) {
            configFlag = config.flag;
        }
    }

    /**
     * Every null from create becomes an "Invalid adapter" exception, whether it came from an
     * unknown ad type, an unrecognised network or a caught VerifyError. Callers therefore get
     * either an adapter that has started loading or an exception.
     */
    public static AdAdapter createAndLoad(AdSession session, int placementId,
                                          int adType, AdPlacement placement, boolean isNew) throws Exception {
        AdAdapter adapter = create(session, placementId, adType, placement, isNew);
        if (adapter != null) {
            adapter.loadAd();
        }else {
            throw new Exception("Invalid adapter");
        }

        return adapter;
    }

    /**
     * Network names match case-insensitively, so "FB" or "Am" pick the same adapters. A null
     * network matches neither name and returns null, and a VerifyError raised while constructing
     * an adapter is swallowed and also yields null.
     */
    public static AdAdapter create(AdSession session, int placementId, int adType,
                                   AdPlacement placement, boolean isNew) {
        AdAdapter adAdapter = null;

        try {
            // 1 = interstitial, 5 = rewarded video
            switch (adType) {
                case 1:
                    if ("fb".equalsIgnoreCase(placement.getNetwork())) {
                        adAdapter = new FacebookInterstitialAdapter(session, placementId, adType, placement);
                    } else if ("am".equalsIgnoreCase(placement.getNetwork())) {
                        adAdapter = new AdmobInterstitialAdapter(session, placementId, adType, placement);
                    }
                    break;

                case 5:
                    if ("fb".equalsIgnoreCase(placement.getNetwork())) {
                        adAdapter = new FacebookRewardedAdapter(session, placementId, adType, placement);
                    } else if ("am".equalsIgnoreCase(placement.getNetwork())) {
                        adAdapter = new AdmobRewardedAdapter(session, placementId, adType, placement);
                    }
                    break;
            }
        } catch (VerifyError err) {
        }
        return adAdapter;
    }

    /**
     * Returns true only when a reusable cached ad exists, which subclasses take as the signal to
     * report loaded without a network request. Type 3 sessions never reuse the cache.
     */
    public boolean needsLoad() {
        int actualPlacementId = this.placementId;
        if (this.sessionType == 3) {
            return false;
        }

        // For a type 1000 session with the feature flag on for this placement, the lookup key
        // becomes 1001, which is where cacheResult stores in the same case. For example,
        // placementId 7 with the flag on looks up 1001.
        if (sessionType == 1000) {
            if (FeatureFlags.isEnabled(placementId)) {
                actualPlacementId = 1001;
            }
        }
        CachedAd item = AdManager.getInstance().findCached(actualPlacementId, placement.getKey());
        if (item == null) {
            return false;
        }

        // A stale entry is evicted here, so the caller's fresh load replaces it instead of finding
        // it again.
        if (AdManager.getInstance().isStale(item.status)) {
            AdManager.getInstance().evict(actualPlacementId, item);
            return false;
        }

        return true;
    }

    public abstract void loadAd();

    /**
     * Calls the session directly on the calling thread, unlike the notify methods below, which
     * post through the handler.
     */
    public void notifySession(AdAdapter adapter) {
        session.onAdapterReady(adapter);
    }

    /**
     * Errors are posted with code 2 and the network's error code. The only error dropped is one
     * for a type 1 session that is already closed.
     */
    public void notifyError(AdAdapter adapter, int errCode, JSONObject jsonObject) {
        if (session.type != 1) {
            session.handler.post(new AdSession.NotifyRunnable(session, this, 2, errCode, jsonObject));
            return;
        }

        if (session.isClosed()) {
            return;
        }

        session.handler.post(new AdSession.NotifyRunnable(session, this, 2, errCode, jsonObject));
    }

    /**
     * Success is posted with code 1, -1 as the error code and no JSON, so the session handles it
     * on its handler's thread.
     */
    public void notifyLoaded(AdAdapter adapter) {
        session.handler.post(new AdSession.NotifyRunnable(session, this, 1, -1, null));
    }

    /**
     * The entry records the current time and the placement's TTL alongside its key, place ID and
     * ad type. Only a type 1000 session with the feature flag on stores under 1001; every other
     * path stores under placementId. For example, a type 1 session whose result status is 3 still
     * lands under placementId through the final store.
     */
    public void cacheResult(AdResult result) {
        CachedAd cachedAd = new CachedAd(
                result,
                placement.getKey(),
                placement.getPlaceId(),
                placement.getAdType(),
                System.currentTimeMillis(),
                placement.getTtl()
        );
        if (sessionType != 3 &&
                (sessionType != 1 || result.status != 3)) {
            if (sessionType == 1000) {
                if (FeatureFlags.isEnabled(placementId)) {
                    AdManager.getInstance().store(1001, cachedAd);
                    return;
                }
            }
            AdManager.getInstance().store(placementId, cachedAd);
            return;
        }
        AdManager.getInstance().store(placementId, cachedAd);
    }
}
