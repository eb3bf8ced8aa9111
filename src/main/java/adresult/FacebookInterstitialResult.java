/*
 * Wraps a loaded Audience Network interstitial; show() marks it shown (status 3) and displays it.
 */
package adresult;

import com.facebook.ads.InterstitialAd;

public class FacebookInterstitialResult extends AdResult {
    private final InterstitialAd ad;

    public FacebookInterstitialResult(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void show() {
        status = 3;
        ad.show();
    }
}
