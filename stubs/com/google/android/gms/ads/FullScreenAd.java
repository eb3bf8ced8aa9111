/*
 * Stand-in for the AdMob SDK (not one of its classes): loading and showing shared by the two
 * full-screen ads. A load succeeds for a non-empty unit id and fails otherwise; showing fires the
 * impression, the reward (when asked) and the dismissal.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected static <T extends FullScreenAd> void load(String adUnitId, final T ad, final AdLoadCallback<T> callback) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        if (callback != null) {
            callback.onAdImpression();
        }
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem() { });
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
