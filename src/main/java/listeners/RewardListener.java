/*
 * Callbacks for a rewarded ad's lifecycle, covering loading, display, clicks, errors, closing and
 * the reward. RewardedAd hands its listener to the AdSession it loads, and it is that session
 * which calls these methods.
 */
package listeners;

import org.json.JSONObject;

import ads.AdAdapter;
import adresult.AdResult;

/** What a rewarded ad session reports to its owner. */
public interface RewardListener {
    void onAdLoaded(AdResult adResult);

    void onAdEvent(AdAdapter adAdapter, int event, JSONObject data);

    void onAdCompleted();

    void onAdapterFinished(AdAdapter adAdapter);

    void onAdShown(AdAdapter adAdapter);

    void onAdFailed(int errorCode);

    void onAdError(int code, String message, String detail);

    void onAdClicked(AdAdapter adAdapter);

    void onAdClosed();

    void onAdRewarded();
}
