/*
 * Abstract base for fetching one bid and then loading the ad it pays for. requestBid runs on the
 * executor: it gets a bidder token, sends a bid request, and posts the answer to the handler,
 * which stores the bid, records its price and tells the listener. fulfillBid then passes the
 * stored bid to the subclass loadAd. Subclasses put themselves into the static adCache once their
 * ad loads, and getCachedAd and evictCached read and clear that cache. Call order is requestBid,
 * wait for onBidReady, then fulfillBid or cancelPending.
 */
package app.ads3;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.BidderTokenProvider;

import bidding.BidClient.BidRequest;
import bids.AdFormat;
import bids.Bid;
import callbacks.BidResponseCallback;
import flags.FeatureFlags;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for caching ad instances
 * and showing both interstitials and
 * rewarded videos using the load with bid API
 * by Facebook
 */
public abstract class AdBidder {

    /**
     * Shared by every bidder and keyed by adKey, or by 1001 for rewarded slots. Entries are added
     * only by subclass load callbacks and read through getCachedAd.
     */
    public static ConcurrentHashMap<Integer, AdEntry> adCache = new ConcurrentHashMap<>();
    protected Context context;
    protected String placementId;
    protected String payload;
    protected Bid bid;
    protected int adKey;
    protected Handler handler;
    protected AdStateListener listener;
    /**
     * Written on the executor thread and on the caller's thread, so it is volatile. cancelPending
     * and fulfillBid set it to true, and only requestBid sets it back to false.
     */
    protected volatile boolean loading;
    protected boolean testMode;
    private boolean rewardEnabled;

    public AdBidder(Context context, boolean rewardEnabled, int adKey, String placementId, String payload) {
        // The no-argument Handler binds to the Looper of the thread that builds the bidder, so bid
        // callbacks and listener calls run on that thread.
        this.handler = new Handler();
        this.context = context;
        this.adKey = adKey;
        this.placementId = placementId;
        this.payload = payload;
        this.rewardEnabled = rewardEnabled;
    }

    /**
     * Expired entries return null but stay in the map until evictCached removes them.
     */
    public static AdEntry getCachedAd(int key) {
        AdEntry entry = adCache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.isExpired()) {
            return null;
        }
        return entry;
    }

    public static void evictCached(int key) {
        if (adCache.containsKey(key)) {
            adCache.remove(key);
        }
    }

    /**
     * The delay is 0, so the task runs as soon as an executor thread is free. The token is fetched
     * on that thread, not on the caller's.
     */
    public void requestBid(ScheduledExecutorService executorService) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {

                String bidderToken = BidderTokenProvider.getBidderToken(context.getApplicationContext());
                BidRequest request = new BidRequest(placementId, payload, getAdType(), bidderToken);
                if (testMode) {
                    request.setTestMode(true);
                }
                BidResponseCallback callback = new BidResponseCallback() {
                    @Override
                    public void onSuccess(final Bid bid) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A negative price skips the price cache, but the bid is still
                                // stored and onBidReady still fires. A null bid clears this.bid.
                                if (bid != null && bid.getPrice() >= 0) {
                                    // The price goes to slot 1001 only for a rewarded bidder whose
                                    // adKey flag is on. Example: rewarded, flag on, price 250
                                    // gives PriceCache 1001 → 2.5.
                                    int priceKey = rewardEnabled && FeatureFlags.isEnabled(adKey) ? 1001 : adKey;
                                    PriceCache.putPrice(priceKey, bid.getPrice() / 100.0);
                                }
                                AdBidder.this.bid = bid;
                                if (listener != null) {
                                    listener.onBidReady();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onBidFailed();
                                }
                            }
                        });
                    }
                };
                request.getClient().request(callback);
                // Cleared once the request has been sent, not when its answer arrives.
                loading = false;
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Prices are in hundredths, so 250 gives 2.5. Returns 0 before any bid has arrived.
     */
    public double getRevenue() {
        if (bid != null) {
            return bid.getPrice() / 100.0;
        }
        return 0d;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Does nothing while loading is set. Once it runs, it leaves loading true, so later fulfillBid
     * calls return at once until requestBid runs again.
     */
    public void cancelPending(ScheduledExecutorService executor) {
        if (loading) {
            return;
        }
        loading = true;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (bid != null) {
                    bid.discard();
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * loadAd runs on the caller's thread and markUsed runs on the executor. With no bid, loading
     * still becomes true and nothing loads.
     */
    public void fulfillBid(ScheduledExecutorService executor) {
        if (loading) {
            return;
        }
        loading = true;
        if (bid != null) {
            loadAd(bid);
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    bid.markUsed();
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the stored bid from fulfillBid. Subclasses build the ad from its placement id and
     * payload.
     */
    public abstract void loadAd(Bid bid);

    public abstract boolean showAd();

    protected abstract AdFormat getAdType();
}
