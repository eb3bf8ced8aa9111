/*
 * Loads rewarded ads for one ad type with the rewarded placement, and shows the ad cached for that
 * type.
 */
package rewarded;

import android.app.Activity;

import adcore.AdManager;
import adcore.AdSession;
import adplacement.AdPlacement;
import listeners.RewardListener;

/** The rewarded front: ad type 2, cached in slot 2. */
public class RewardedAd {
    private final Activity activity;
    private final int adType;
    private RewardListener listener;

    public RewardedAd(Activity activity, int adType) {
        this.activity = activity;
        this.adType = adType;
    }

    /**
     * Set the listener before load(). It is passed to the session when load() runs, so a later
     * change does not reach that session.
     */
    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void load() {
        // A new session is built on each call, so each load gets its own session.
        AdSession session = new AdSession(activity, 1, adType, AdPlacement.forGroup(activity, "rewarded"));
        session.setRewardListener(listener);
        session.load();
    }

    public boolean show() {
        return AdManager.getInstance().showCached(activity, adType, "rewarded");
    }
}
