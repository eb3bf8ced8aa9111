/*
 * Loads an interstitial through the Google Mobile Ads SDK, using the placement key as the ad unit
 * ID, unless the base class reports a usable cached ad. On success the SDK ad is wrapped in an
 * AdmobInterstitialResult, cached and reported as loaded. On failure the SDK's error code is
 * passed to notifyError.
 */
package ads;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adcore.AdSession;
import adplacement.AdPlacement;
import adresult.AdmobInterstitialResult;
import app.sdk.SdkInitializer;

public class AdmobInterstitialAdapter extends AdAdapter {

    private InterstitialAd interstitialAd;

    private AdmobInterstitialResult result;

    public AdmobInterstitialAdapter(AdSession session,
                                    int placementId,
                                    int adType,
                                    AdPlacement placement) {
        super(session, placementId, adType, placement);
    }

    public void loadAd() {
        // A cache hit reports loaded at once and sends no request.
        if (needsLoad()) {
            logDebug("load ad from cache");
            notifyLoaded(this);
        } else {
            logDebug("load ad");
            AdRequest adRequest = new AdRequest.Builder().build();
            // The load is asynchronous, and its outcome arrives in one of the callbacks below.
            InterstitialAd.load(activity, placement.getKey(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            logDebug("onAdLoaded");
                            interstitialAd = ad;
                            result = new AdmobInterstitialResult(activity, interstitialAd, placementId);
                            result.placement = placement;
                            // The result is cached before notifying, so the entry is already in
                            // AdManager when the posted notification runs.
                            cacheResult(result);
                            notifyLoaded(AdmobInterstitialAdapter.this);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            logDebug("onAdFailedToLoad loadAdError:" + loadAdError.toString());

                            // The field is cleared so that a failed attempt leaves no earlier ad
                            // on this adapter.
                            interstitialAd = null;
                            notifyError(AdmobInterstitialAdapter.this, loadAdError.getCode(), null);
                        }
                    });
        }
    }

    /**
     * Logs only once the SDK initializer reports initialization, at error level under a fixed tag.
     */
    public void logDebug(String debugMsg) {
        if (SdkInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob Interstitial ad " + debugMsg + " key:" + placement.getKey() + " placeId:" + placementId);
        }
    }
}
