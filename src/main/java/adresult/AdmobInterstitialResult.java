/*
 * Wraps a loaded AdMob interstitial with the activity it is shown on. Showing marks the result
 * shown (status 3) before handing the ad to the SDK.
 */
package adresult;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdmobInterstitialResult extends AdResult {
    private final Activity activity;
    private final InterstitialAd ad;

    public AdmobInterstitialResult(Activity activity, InterstitialAd ad, int placementId) {
        this.activity = activity;
        this.ad = ad;
        this.placementId = placementId;
    }

    @Override
    public void show() {
        status = 3;
        ad.show(activity);
    }
}
