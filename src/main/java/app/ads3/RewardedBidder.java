/*
 * AdBidder subclass for rewarded video, acting as its Facebook ad's listener. The rewarded flag is
 * also passed to the base class as rewardEnabled. It moves the cache slot to 1001 and the reward
 * key to AdConstants.REWARDED_KEY, and it turns on reward events on the event bus. In order, a
 * load caches the bidder, an impression evicts it, completion posts RewardEarnedEvent, and close
 * destroys the ad and posts AdRewardClosedEvent.
 */
package app.ads3;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import adevents.AdLoadedEvent;
import adevents.AdRewardClosedEvent;
import adevents.RewardEarnedEvent;
import analytics.AdAnalytics;
import bids.AdFormat;
import bids.Bid;
import config.AdConstants;
import eventbus.EventBus;

public class RewardedBidder extends AdBidder implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedAd;
    private boolean rewarded;

    public RewardedBidder(Context context, boolean rewarded, int adKey, String placementId, String payload) {
        super(context, rewarded, adKey, placementId, payload);
        this.rewarded = rewarded;
    }

    /**
     * Example: with adKey 7, this gives 7 when not rewarded and REWARDED_KEY when rewarded.
     */
    private int getRewardKey() {
        int key = this.adKey;
        if (this.rewarded) {
            key = AdConstants.REWARDED_KEY;
        }
        return key;
    }

    /**
     * The 1001 slot matches the cache key used in onAdLoaded and onLoggingImpression, and the
     * price key in AdBidder.
     */
    private int getRewardSlot() {
        int slot = adKey;
        if (rewarded) {
            slot = 1001;
        }
        return slot;
    }

    @Override
    protected AdFormat getAdType() {
        return AdFormat.REWARDED_VIDEO;
    }

    @Override
    public void loadAd(Bid bid) {
        rewardedAd = new RewardedVideoAd(context, bid.getPlacementId());
        RewardedVideoAd.RewardedVideoAdLoadConfigBuilder loadAdConfigBuilder = rewardedAd.buildLoadAdConfig();
        rewardedAd.loadAd(loadAdConfigBuilder
                .withAdListener(this)
                .withBid(bid.getPayload())
                .build());
    }

    @Override
    public boolean showAd() {
        if (rewardedAd != null && rewardedAd.isAdLoaded()) {
            rewardedAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
        if (rewarded) {
            EventBus.getInstance().post(new RewardEarnedEvent(getRewardKey(), payload));
        }

    }

    @Override
    public void onRewardedVideoClosed() {
        // The ad is destroyed before the listener hears onClosed, so showAd already returns false
        // inside that callback.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        if (listener != null) {
            listener.onClosed();
        }

        if (rewarded) {
            EventBus.getInstance().post(new AdRewardClosedEvent(getRewardKey(), payload));
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null) {
            listener.onAdError();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The rewarded slot 1001 is shared, so a later rewarded load replaces this entry whatever
        // its adKey.
        AdBidder.adCache.put(rewarded ? 1001 : adKey, new AdEntry(this));
        if (listener != null) {
            listener.onLoaded();
        }
        if (rewarded) {
            EventBus.getInstance().post(new AdLoadedEvent(adKey, payload));
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Unlike interstitials, the cache entry is evicted on impression, not on display.
        AdBidder.evictCached(rewarded ? 1001 : adKey);
        AdAnalytics.trackRewardEvent(context, "fb", "imp", payload, getRewardKey(), getRewardSlot(), "");
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onClicked();
        }
        AdAnalytics.trackRewardEvent(context, "fb", "clk", payload, getRewardKey(), getRewardSlot(), "");
    }
}
