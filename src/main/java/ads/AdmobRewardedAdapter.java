/*
 * Loads a rewarded ad through the Google Mobile Ads SDK, reusing a cached ad when the base class
 * finds one. A fresh load builds an AdmobRewardedResult whose callback forwards close and reward
 * events to the session's RewardListener. For type 1000 sessions the same events are also posted
 * on the EventBus under AdConstants.AD_POS_ID. The result is cached before notifyLoaded, and load
 * failures go to notifyError with the SDK's error code. In debuggable builds with a ready SDK
 * initializer, the request switches to test devices and a fixed test unit.
 */
package ads;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;

import adcore.AdSession;
import adevents.AdRewardClosedEvent;
import adevents.RewardEarnedEvent;
import adplacement.AdPlacement;
import adresult.AdmobRewardedResult;
import constants.AdConstants;
import de.greenrobot.event.EventBus;
import listeners.RewardListener;
import app.sdk.SdkInitializer;

public class AdmobRewardedAdapter extends AdAdapter {

    private RewardedAd rewardedAd;

    private AdmobRewardedResult result;

    public AdmobRewardedAdapter(AdSession session,
                                int placementId,
                                int adType,
                                AdPlacement placement)
    {
        super(session, placementId, adType, placement);
    }

    public void loadAd() {
        // On a cache hit the loaded notification is posted before the debug line is logged, and no
        // network request is made.
        if (needsLoad()) {
            notifyLoaded(this);
            logDebug("load ad from cache");
        } else {
            // With no placement nothing is requested, and neither notifyLoaded nor notifyError is
            // called, so the session hears nothing from this adapter.
            if (placement != null) {
                logDebug("load ad");
                AdRequest adRequest = new AdRequest.Builder().build();
                // Test devices and the sample unit are for debuggable builds only; a release build
                // always loads the placement's own unit.
                boolean useTestAds = SdkInitializer.getInstance(activity)
                        .isReady() && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                if (useTestAds) {
                    List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                    RequestConfiguration configuration =
                            new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                    // This sets the SDK's request configuration for the whole process, so it also
                    // applies to later requests from other adapters.
                    MobileAds.setRequestConfiguration(configuration);
                }

                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // The flag passed in is true only for type 1000 sessions.
                        result = new AdmobRewardedResult(activity, rewardedAd, session != null && session.type == 1000);
                        // Both callbacks notify the session's listener only when it is a
                        // RewardListener. They post an EventBus event keyed by AD_POS_ID and the
                        // placement key only for type 1000 sessions.
                        result.setCallback(new AdmobRewardedResult.RewardCallback() {
                            @Override
                            public void onClosed() {
                                if (session != null && session.getRewardListener() != null && session.getRewardListener() instanceof RewardListener) {
                                    ((RewardListener) session.getRewardListener()).onAdClosed();
                                }
                                if (session != null && session.type == 1000) {
                                    EventBus.getDefault().post(new AdRewardClosedEvent(AdConstants.AD_POS_ID, placement.getKey()));
                                }
                            }

                            @Override
                            public void onEarned() {
                                if (session != null && session.getRewardListener() != null && session.getRewardListener() instanceof RewardListener) {
                                    ((RewardListener) session.getRewardListener()).onAdRewarded();
                                }
                                if (session != null && session.type == 1000) {
                                    EventBus.getDefault().post(new RewardEarnedEvent(AdConstants.AD_POS_ID, placement.getKey()));
                                }
                            }
                        });
                        result.placement = placement;
                        result.placementId = placementId;
                        // The result is cached before the loaded notification, so the entry exists
                        // when the session handles it.
                        cacheResult(result);
                        notifyLoaded(AdmobRewardedAdapter.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        logDebug("load fail errorCode:" + loadAdError.toString());
                        // The field is cleared so that no earlier ad survives a failed attempt.
                        rewardedAd = null;
                        notifyError(AdmobRewardedAdapter.this, loadAdError.getCode(), null);
                    }
                };

                String adUnitId = placement.getKey();
                // The same condition that set the test devices also replaces the placement key
                // with the fixed test unit, so a test request never uses the placement's own unit.
                if (useTestAds) {
                    adUnitId = "ca-app-pub-3940256099942544/5224354917";
                }
                RewardedAd.load(activity, adUnitId, adRequest, adLoadCallback);
            }
        }
    }

    /**
     * Logs only after SDK initialization, at error level, including the placement key and
     * AD_POS_ID.
     */
    public void logDebug(String debugMsg) {
        if (SdkInitializer.getInstance(activity).isInitialized()) {
            Log.e("zf_bug", "===== ad ===== Admob video ad " + debugMsg +
                    " mPlaceId:" + placementId + " key:" + placement.getKey() + " placeId:" + placementId + " mAdPosId:" + AdConstants.AD_POS_ID);
        }
    }
}
