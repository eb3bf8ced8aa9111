/*
 * Runs one ad load across an ordered list of placements. load() walks the list with a cursor and
 * starts an adapter for each placement until one starts without throwing. Adapter reports come
 * back through NotifyRunnable. A load records the adapter in AdManager for the session's slot and
 * tells the RewardListener. An error moves on to the next placement or, with none left, closes the
 * session and reports failure. Interstitial sessions also post an AdLoadedEvent on EventBus.
 */
package adcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.json.JSONObject;

import ads.AdAdapter;
import adevents.AdLoadedEvent;
import adplacement.AdPlacement;
import adresult.CachedAd;
import de.greenrobot.event.EventBus;
import flags.FeatureFlags;
import listeners.RewardListener;

/**
 * One load of an ad id: tries the placements in order until one loads. Type 1 is a rewarded
 * session; type 1000 an interstitial one, whose load is announced with an AdLoadedEvent.
 */
public class AdSession {
    public final int type;
    public final Activity activity;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int retryLimit;
    public int retryDelay;
    public AdSessionConfig config = new AdSessionConfig();
    private final int placementId;
    private final List<AdPlacement> placements;
    /**
     * Index of the next placement to try; it only grows, so each placement is tried at most once
     * per session.
     */
    private int next;
    /**
     * Set only by fail; nothing in this class clears it.
     */
    private boolean closed;
    private RewardListener rewardListener;

    public AdSession(Activity activity, int type, int placementId, List<AdPlacement> placements) {
        this.activity = activity;
        this.type = type;
        this.placementId = placementId;
        this.placements = placements;
    }

    public void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public Object getRewardListener() {
        return rewardListener;
    }

    public int getCacheMode() {
        return 0;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Starts the next placement's adapter; with none left the session fails. */
    public void load() {
        while (next < placements.size()) {
            // The cursor advances before the attempt, so a placement whose adapter throws is
            // skipped and the loop tries the next one. A start that succeeds returns and waits for
            // the adapter's report.
            AdPlacement placement = placements.get(next++);
            try {
                AdAdapter.createAndLoad(this, placementId, placement.getAdType(), placement, true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when every remaining placement threw or the list was empty; the listener then
        // gets -1.
        fail(-1);
    }

    private void fail(int errCode) {
        closed = true;
        if (rewardListener != null) {
            rewardListener.onAdFailed(errCode);
        }
    }

    /** An adapter reports its ad was clicked. */
    public void onAdapterReady(AdAdapter adapter) {
        if (rewardListener != null) {
            rewardListener.onAdClicked(adapter);
        }
    }

    private int slot() {
        // Interstitial sessions whose placement id has the feature flag share slot 1001, and every
        // other session uses its own placement id. For example, type 1 with id 2 gives slot 2,
        // while type 1000 with a flagged id gives 1001.
        return type == 1000 && FeatureFlags.isEnabled(placementId) ? 1001 : placementId;
    }

    void onLoaded(AdAdapter adapter) {
        // The adapter is recorded first, so getAdapter can return it while the slot holds a fresh
        // ad.
        AdManager.getInstance().setAdapter(slot(), adapter);
        // findCached also refreshes the ad's stale status; when nothing is cached under the
        // placement's key, the listener gets null.
        CachedAd cached = AdManager.getInstance().findCached(slot(), adapter.placement.getKey());
        if (rewardListener != null) {
            rewardListener.onAdLoaded(cached == null ? null : cached.result);
            rewardListener.onAdapterFinished(adapter);
        }
        if (type == 1000) {
            EventBus.getDefault().post(new AdLoadedEvent(placementId));
        }
    }

    void onError(AdAdapter adapter, int errCode) {
        // If another placement remains, it is tried; otherwise the session fails with this
        // adapter's error code.
        if (next < placements.size()) {
            load();
        } else {
            fail(errCode);
        }
    }

    /** Runs an adapter's report on the session's handler: kind 1 loaded, kind 2 failed. */
    public static class NotifyRunnable implements Runnable {
        private final AdSession session;
        private final AdAdapter adapter;
        private final int kind;
        private final int errCode;

        public NotifyRunnable(AdSession session, AdAdapter adapter, int kind, int errCode, JSONObject data) {
            this.session = session;
            this.adapter = adapter;
            this.kind = kind;
            this.errCode = errCode;
        }

        @Override
        public void run() {
            // Any kind other than 1 is handled as an error.
            if (kind == 1) {
                session.onLoaded(adapter);
            } else {
                session.onError(adapter, errCode);
            }
        }
    }
}
