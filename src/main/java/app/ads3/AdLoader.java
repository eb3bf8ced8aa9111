/*
 * Creates bidders from a list of placements and passes later calls on to the last one it created.
 * loadAll skips placements with an empty id and reports onBidFailed for them. It builds an
 * InterstitialBidder for a "fb" placement of format 1 and a RewardedBidder for format 5, then
 * starts its bid request on the shared executor. The static helpers look up the shared AdBidder
 * cache by key, so they work without an AdLoader instance.
 */
package app.ads3;

import android.content.Context;
import android.text.TextUtils;

import flags.FeatureFlags;
import placements.AdPlacement;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class AdLoader {

    private int adKey;
    private List<AdPlacement> placements;
    private boolean bidFirst;
    private Context context;
    private AdBidder current;
    private AdStateListener listener;
    private ScheduledExecutorService executor;

    public AdLoader(Context context, ScheduledExecutorService executor, boolean bidFirst, int adKey, List<AdPlacement> allPlacements) {
        this.context = context;
        this.adKey = adKey;
        this.placements = allPlacements;
        this.bidFirst = bidFirst;
        this.executor = executor;
    }

    /**
     * A missing or expired entry is evicted and gives 0. An entry with no adapter also gives 0 but
     * is kept.
     */
    public static double getRevenueById(int key) {
        AdEntry entry = AdBidder.getCachedAd(key);
        if (entry != null && !entry.isExpired()) {
            if (entry.adapter != null) {
                return entry.adapter.getRevenue();
            }
        } else {
            AdBidder.evictCached(key);
        }
        return 0;
    }

    /**
     * Calls showAd on the cached bidder. A true result therefore means the ad was shown, not only
     * that it is ready.
     */
    public static boolean isReadyById(int adKey) {
        AdEntry entry = AdBidder.getCachedAd(adKey);
        if (entry == null || entry.isExpired()) {
            return false;
        }
        if (entry.adapter != null) {
            return entry.adapter.showAd();
        }
        return false;
    }

    public void loadAll() {
        for (AdPlacement placement : placements) {
            if (TextUtils.isEmpty(placement.getPlacementId())) {
                if (listener != null) {
                    listener.onBidFailed();
                }
                continue;
            }
            // In bid-first mode only the first placement with a non-empty id is loaded, and the
            // rest are never tried.
            if (bidFirst) {
                loadPlacement(placement);
                return;
            } else {
                // This branch runs only when bidFirst is false, so key is always adKey here.
                int key = bidFirst && FeatureFlags.isEnabled(adKey) ? 1001 : adKey;
                // A cached, unexpired ad is reported straight away through onLoaded instead of
                // being loaded again.
                if (AdBidder.getCachedAd(key) == null) {
                    loadPlacement(placement);
                } else if (listener != null) {
                    listener.onLoaded();
                }
            }
        }
    }

    private void loadPlacement(AdPlacement placement) {
        String networkId = placement.getPlacementId();
        AdBidder bidder = null;
        if ("fb".equals((placement.getNetwork()))) {
            // The first "_" segment becomes the network id and the full id is kept as the payload.
            // For example, "123_456" gives "123".
            String[] fbIds = networkId.split("_");
            if (fbIds == null || fbIds.length < 1) {
                if (listener != null) {
                    listener.onBidFailed();
                }
                return;
            }
            networkId = fbIds[0];
            // Other formats, and non-"fb" networks, create no bidder.
            if (1 == placement.getFormat()) {
                bidder = new InterstitialBidder(context, adKey, networkId, placement.getPlacementId());
            } else if (5 == placement.getFormat()) {
                // bidFirst doubles as the rewarded flag, which moves this bidder's cache and price
                // slot to 1001.
                bidder = new RewardedBidder(context, bidFirst, adKey, networkId, placement.getPlacementId());
            }
        }
        // current holds the last bidder created, so getRevenue, cancelLoad and fulfillBid act only
        // on that one. A placement that creates none requests nothing.
        if (bidder != null) {
            this.current = bidder;
            this.current.setListener(listener);
            this.current.requestBid(executor);
        }
    }

    public double getRevenue() {
        if (this.current != null) {
            return this.current.getRevenue();
        }
        return 0;
    }

    /**
     * Returns false when no bidder has been created yet.
     */
    public boolean isLoading() {
        if (this.current != null) {
            return this.current.isLoading();
        }
        return false;
    }

    public void cancelLoad() {
        if (this.current != null) {
            this.current.cancelPending(executor);
        }
    }

    public void fulfillBid() {
        if (this.current != null) {
            this.current.fulfillBid(executor);
        }
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

}
