/*
 * Loads a Facebook Audience Network interstitial and acts as its own listener, so load results and
 * display events arrive through the overridden callbacks. The SDK ad and its load config builder
 * are created once in the constructor. loadAd either reports a cached ad or starts the SDK load. A
 * successful load is wrapped, cached and reported. Clicks and impressions are logged to
 * AdAnalytics, and a dismissal is posted on the EventBus.
 */
package ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import adcore.AdSession;
import adevents.AdDismissedEvent;
import adplacement.AdPlacement;
import adresult.FacebookInterstitialResult;
import analytics.AdAnalytics;
import de.greenrobot.event.EventBus;

public class FacebookInterstitialAdapter extends AdAdapter implements InterstitialAdListener {

    private FacebookInterstitialResult result;
    private InterstitialAd interstitialAd;
    InterstitialAd.InterstitialAdLoadConfigBuilder loadConfig;

    public FacebookInterstitialAdapter(AdSession session,
                                       int placementId,
                                       int adType,
                                       AdPlacement placement)
    {
        super(session, placementId, adType, placement);
        // The ad is built from the session's activity and the placement key. Registering this
        // adapter as the listener routes the SDK callbacks below to it.
        interstitialAd = new InterstitialAd(session.activity, placement.getKey());
        loadConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(this);
    }

    @Override
    public void loadAd() {
        if (needsLoad()) {
            notifyLoaded(this);
        } else if (interstitialAd == null) {
            return;
        } else {
            // Only cache mode 1 requests CacheFlag.ALL before building the config; any other mode
            // builds it unchanged.
            if (this.session != null && this.session.getCacheMode() == 1) {
                this.loadConfig.withCacheFlags(CacheFlag.ALL);
                this.interstitialAd.loadAd(this.loadConfig.build());
            } else {
                this.interstitialAd.loadAd(this.loadConfig.build());
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click before any load leaves result null, so only the analytics event is logged.
        if (result != null) {
            result.notifyClicked();
        }
        AdAnalytics.logEvent(activity, "fb", "clk", placement.getKey(), placementId, "");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A new result wraps the same SDK ad object and replaces any earlier one. It is cached
        // before notifyLoaded posts success.
        result = new FacebookInterstitialResult(interstitialAd);
        result.placement = placement;
        cacheResult(result);
        notifyLoaded(this);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyError(this, adError.getErrorCode(), null);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        EventBus.getDefault().post(new AdDismissedEvent(placementId, placement.getKey()));
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Interstitial ad impression logged callback
        AdAnalytics.logEvent(activity, "fb", "imp", placement.getKey(), placementId, "");
    }
}
