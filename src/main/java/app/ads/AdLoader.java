/*
 * Loads and shows ads for the Unity player activity. Type 2 is handled as a rewarded ad and every
 * other type goes down the interstitial path. loadAd is the entry point: it checks the activity
 * and AppConfig, skips types already in loadingAdTypes, then routes to one of two loaders.
 * Interstitial loads are throttled to one per 30 seconds using a timestamp kept in preferences.
 * Rewarded loads report back through a listener that forwards events to UnityAdBridge and clears
 * the loading mark.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;
import com.fenvidor.puzzle.game.connect.adbridge.UnityAdBridge;
import com.fenvidor.puzzle.game.connect.analytics.FirebaseAnalyticsHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import ads.AdAdapter;
import app.ads3.AdBidder;
import app.services.PrefsHelper;
import rewarded.RewardedAd;
import interstitial.AdConstants;
import config.AppConfig;
import adcore.AdManager;
import adresult.AdResult;
import listeners.RewardListener;

public class AdLoader {

    /**
     * Holds rewarded types with a load in flight. Only loadRewardedAd adds to it, so the duplicate
     * check in loadAd only ever blocks type 2. Copy-on-write lets listener callbacks remove
     * entries without taking the lock that loadAd holds.
     */
    private static Set<Integer> loadingAdTypes = new CopyOnWriteArraySet<>();

    /**
     * Reads the static activity field on each call and may return null, which loadAd,
     * checkAdAvailable and isAdReady check first.
     */
    private static Activity getPlayerActivity(){
        return UnityPlayerActivity.sPlayerActivity;
    }

    private static void loadInterstitialAd(final int adType) {
        // Example: a last load stored at 100000 ms with now at 120000 gives 20000, which is not
        // over 30000, so no new load starts; at 131000 the gap is 31000 and a load starts.
        if (!isAdLoadDue()) {
            if (isAdReady(adType)) {
                // When an ad is already cached, Unity is still told a load succeeded, three
                // seconds later; Handler() binds to the calling thread's Looper, so this needs a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UnityAdBridge.onAdLoaded(adType);
                    }
                }, 3000L);
            }
            return;
        }
        // The timestamp is saved only here, so the 30-second window counts from the last real
        // load, not from skipped calls.
        new AdConstants(getPlayerActivity(), adType).load();
        saveLastAdLoadTime();
    }

    private static void loadRewardedAd(final int adType) {
        if (getPlayerActivity() == null) {
            return;
        }
        RewardedAd rewardedAd = new RewardedAd(getPlayerActivity(), adType);
        // Three callbacks end a load: loaded, failed and adapter finished. Each removes the type
        // from loadingAdTypes so later loadAd calls are not blocked. onAdEvent, onAdCompleted,
        // onAdShown and onAdError do nothing.
        rewardedAd.setListener(new RewardListener() {

            @Override
            public void onAdLoaded(AdResult adResult) {
                UnityAdBridge.onAdLoaded(adType);
                loadingAdTypes.remove(adType);
            }

            @Override
            public void onAdEvent(AdAdapter adAdapter, int event, JSONObject data) {
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdapterFinished(AdAdapter adAdapter) {
                loadingAdTypes.remove(adType);
            }

            @Override
            public void onAdShown(AdAdapter adAdapter) {
            }

            @Override
            public void onAdFailed(int errorCode) {
                UnityAdBridge.onAdFailure(adType);
                loadingAdTypes.remove(adType);
            }

            @Override
            public void onAdError(int code, String message, String detail) {
            }

            @Override
            public void onAdClicked(AdAdapter adAdapter) {
                UnityAdBridge.onAdClicked(adType);
                // The returned instance is discarded; the call is made before the static
                // sendAdClickEvent.
                FirebaseAnalyticsHelper.getInstance(getPlayerActivity());
                FirebaseAnalyticsHelper.sendAdClickEvent(adType);
            }

            @Override
            public void onAdClosed() {
                UnityAdBridge.onAdClosed(adType);
            }

            @Override
            public void onAdRewarded() {
                UnityAdBridge.onAdRewarded(adType);
            }
        });
        rewardedAd.load();
        // The type is marked after load() is started, still inside the lock that loadAd holds.
        loadingAdTypes.add(adType);
    }

    private static boolean isAdLoadDue() {
        // Because resetLastAdLoadTime stores 0, the next check sees the full current epoch time,
        // far above 30000, and reports a load as due.
        return System.currentTimeMillis() - getLastAdLoadTime() > 30000;
    }

    public static boolean isValidAdType(int adType) {
        // Rejects only types 7 and 9; every other int, including 2, passes.
        return (adType != 9) && (adType != 7);
    }

    public static void loadAd(final int adType) {
        if (getPlayerActivity() == null) {
            return;
        }
        if (!AppConfig.isAdEnabled(getPlayerActivity())) {
            return;
        }

        // The lock makes check-and-start one step, so two concurrent rewarded calls can't both
        // pass the contains test.
        synchronized (loadingAdTypes) {
            if (loadingAdTypes.contains(adType)) {
                return;
            }
            if (adType != 2) {
                loadInterstitialAd(adType);
            } else {
                loadRewardedAd(adType);
            }
        }
    }

    public static boolean checkAdAvailable(int adType) {
        if (getPlayerActivity() == null) {
            return false;
        }
        if (!AppConfig.isAdEnabled(getPlayerActivity())) {
            return false;
        }
        if (adType != 2) {
            // This path shows an ad rather than only checking: a fresh object is built and the
            // result of its show call is returned.
            return new AdConstants(getPlayerActivity(), adType).show(adType);
        }
        return new RewardedAd(getPlayerActivity(), adType).show();
    }

    public static boolean canShowAd(int adType) {
        return isAdReady(adType);
    }

    private static long getLastAdLoadTime() {
        return PrefsHelper.getLong(getPlayerActivity(), "last_ad_load_time");
    }

    public static void saveLastAdLoadTime() {
        PrefsHelper.putLong(getPlayerActivity(), "last_ad_load_time", System.currentTimeMillis());
    }

    public static void resetLastAdLoadTime() {
        PrefsHelper.putLong(getPlayerActivity(), "last_ad_load_time", 0);
    }

    public static boolean isAdReady(int adType) {
        Activity activity = getPlayerActivity();
        if (activity == null) {
            return false;
        }
        if (!AppConfig.isAdEnabled(getPlayerActivity())) {
            return false;
        }
        // every type other than rewarded (2) is looked up under slot 1001
        int slot = 1001;
        if (adType == 2) {
            slot = 2;
        }

        // A cached bid is checked first, and only when none is cached is AdManager asked for an
        // adapter in the same slot; either one counts as ready.
        Object adObject = AdBidder.getCachedAd(slot);
        if (null != adObject) {
            return true;
        }

        AdAdapter adAdapter = AdManager.getInstance().getAdapter(slot);
        if (null != adAdapter) return true;

        return false;
    }
}
