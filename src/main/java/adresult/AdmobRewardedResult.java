/*
 * Wraps a loaded AdMob rewarded ad. show() sets status 3 and installs a full-screen callback that
 * reports dismissal to the RewardCallback. It then shows the ad with a reward listener that
 * reports the earned reward to the same callback.
 */
package adresult;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

/** A loaded AdMob rewarded ad: showing it reports the reward and the close to the callback. */
public class AdmobRewardedResult extends AdResult {
    public interface RewardCallback {
        void onClosed();

        void onEarned();
    }

    private final Activity activity;
    private final RewardedAd ad;
    private RewardCallback callback;

    public AdmobRewardedResult(Activity activity, RewardedAd ad, boolean positionReward) {
        this.activity = activity;
        this.ad = ad;
    }

    /**
     * Must be set before show(), because both the dismissal and the reward call it without a null
     * check.
     */
    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        status = 3;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onClosed();
            }
        });
        ad.show(activity, rewardItem -> callback.onEarned());
    }
}
