/*
 * Loads interstitial ads for one ad type and shows whatever is cached in slot 1001. load() adds
 * the type to the ad group helper and starts a session for slot 1000 with the interstitial
 * placement. A successful show() clears the group helper, and a failed show leaves it as it was.
 */
package interstitial;

import android.app.Activity;

import adcore.AdManager;
import adcore.AdSession;
import adgroup.AdGroupHelper;
import adplacement.AdPlacement;

/** The interstitial front: every interstitial ad type waits on the shared slot 1001. */
public class AdConstants {
    private final Activity activity;
    private final int adType;

    public AdConstants(Activity activity, int adType) {
        this.activity = activity;
        this.adType = adType;
    }

    public void load() {
        AdGroupHelper.getInstance(activity).add(adType);
        new AdSession(activity, 1000, adType, AdPlacement.forGroup(activity, "interstitial")).load();
    }

    public boolean show(int adType) {
        boolean shown = AdManager.getInstance().showCached(activity, 1001, "interstitial");
        if (shown) {
            AdGroupHelper.getInstance(activity).clear();
        }
        return shown;
    }
}
