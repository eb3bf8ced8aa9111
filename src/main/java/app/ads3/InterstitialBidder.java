/*
 * AdBidder subclass for interstitials that loads a Facebook InterstitialAd from the stored bid and
 * acts as that ad's listener. When the ad loads, it caches itself under adKey, notifies the
 * listener and posts AdLoadedEvent. Display evicts the cache entry, and dismissal posts
 * AdDismissedEvent and destroys the ad. Clicks and impressions are reported to AdAnalytics under
 * "fb".
 */
package app.ads3;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import adevents.AdDismissedEvent;
import adevents.AdLoadedEvent;
import analytics.AdAnalytics;
import bids.AdFormat;
import bids.Bid;
import eventbus.EventBus;

public class InterstitialBidder extends AdBidder implements InterstitialAdListener {

    private InterstitialAd interstitialAd;

    public InterstitialBidder(Context context, int adKey, String placementId, String payload) {
        // rewardEnabled is false, so bid prices are always stored under adKey.
        super(context, false, adKey, placementId, payload);
    }

    @Override
    protected AdFormat getAdType() {
        return AdFormat.INTERSTITIAL;
    }

    @Override
    public void loadAd(Bid bid) {
        interstitialAd = new InterstitialAd(context, bid.getPlacementId());
        InterstitialAd.InterstitialLoadAdConfig interstitialAdLoadConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(bid.getPayload())
                .build();
        interstitialAd.loadAd(interstitialAdLoadConfig);
    }

    @Override
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        EventBus.getInstance().post(new AdDismissedEvent(adKey, payload));
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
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
        // A new AdEntry restarts the 50-minute expiry, replacing any entry already under adKey.
        AdBidder.adCache.put(adKey, new AdEntry(this));
        if (listener != null) {
            listener.onLoaded();
        }
        EventBus.getInstance().post(new AdLoadedEvent(adKey, payload));
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Evicting on display stops AdLoader.isReadyById from showing the same ad a second time.
        AdBidder.evictCached(adKey);
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onClicked();
        }
        AdAnalytics.trackEvent(context, "fb", "clk", payload, this.adKey, "");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdAnalytics.trackEvent(context, "fb", "imp", payload, this.adKey, "");
    }
}
