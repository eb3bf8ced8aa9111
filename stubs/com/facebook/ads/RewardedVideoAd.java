/* Stand-in for Facebook Audience Network's rewarded video: show() fires impression, completion and close. */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends NetworkAd {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public interface RewardedVideoLoadAdConfig {
    }

    public class RewardedVideoAdLoadConfigBuilder {
        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener adListener) {
            listener = adListener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig() {
            };
        }
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        startLoad();
    }

    /**
     * Completes and closes at once and returns true even if nothing loaded, while the real ad
     * plays the video first.
     */
    public boolean show() {
        RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
        l.onLoggingImpression(this);
        l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
        return true;
    }
}
