package adresult;

import android.app.Activity;

import com.facebook.ads.RewardedVideoAd;

/** A loaded rewarded video; its reward and close reach the adapter that loaded it. */
public class FacebookRewardedResult extends AdResult {
    private final RewardedVideoAd ad;

    public FacebookRewardedResult(Activity activity, RewardedVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        status = 3;
        ad.show();
    }
}
