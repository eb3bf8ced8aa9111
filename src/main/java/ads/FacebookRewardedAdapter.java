/*
 * Loads a Facebook Audience Network rewarded video, with this adapter registered as the ad's
 * listener and the load config built once in the constructor. loadAd reports a cached ad or starts
 * the SDK load. The load callback caches and reports the result. The click, impression, close and
 * completion callbacks go to the session, AdAnalytics and the EventBus. For type 1000 sessions,
 * analytics and events use AdConstants.AD_POS_ID instead of the placement ID.
 */
package ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import adcore.AdSession;
import adevents.AdRewardClosedEvent;
import adevents.RewardEarnedEvent;
import adplacement.AdPlacement;
import adresult.FacebookRewardedResult;
import analytics.AdAnalytics;
import constants.AdConstants;
import de.greenrobot.event.EventBus;
import listeners.RewardListener;

public class FacebookRewardedAdapter extends AdAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAd.RewardedVideoLoadAdConfig loadConfig;

    private FacebookRewardedResult result;

    public FacebookRewardedAdapter(AdSession session,
                                   int placementId,
                                   int adType,
                                   AdPlacement placement)
    {
        super(session, placementId, adType, placement);
        rewardedVideoAd = new RewardedVideoAd(activity, placement.getKey());
        loadConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
    }

    /**
     * For example, a type 1000 session with placementId 7 reports under AD_POS_ID, while any other
     * session reports under 7.
     */
    private int getPlacementId() {
        if (session != null && session.type == 1000) {
            return AdConstants.AD_POS_ID;
        }
        return placementId;
    }

    /**
     * For type 1000 sessions the reward ID is 1001, the same key cacheResult stores under when the
     * feature flag is on.
     */
    private int getRewardPlacementId() {
        if (session != null && session.type == 1000) {
            return 1001;
        }
        return placementId;
    }

    public void loadAd() {
        // The load config was fully built in the constructor, so every load reuses that same
        // config.
        if (needsLoad()) {
            notifyLoaded(this);
        } else if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(this.loadConfig);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        result = new FacebookRewardedResult(activity, rewardedVideoAd);
        result.placement = placement;
        cacheResult(result);
        notifyLoaded(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // The session is told about this adapter before the click reaches the result, even when no
        // ad has loaded.
        notifySession(this);

        if (result != null && rewardedVideoAd != null) {
            result.notifyClicked();
        }
        AdAnalytics.logEvent(activity, "fb", "clk", placement.getKey(), getPlacementId(), "");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Impressions carry both the reporting ID and the reward ID.
        AdAnalytics.logEventWithReward(activity, "fb", "imp", placement.getKey(), getPlacementId(), getRewardPlacementId(), "");
    }

    @Override
    public void onRewardedVideoClosed() {
        // Closing notifies the session's listener if it is a RewardListener. Type 1000 sessions
        // also get an EventBus close event.
        if (session != null && session.getRewardListener() != null && session.getRewardListener() instanceof RewardListener) {
            ((RewardListener) session.getRewardListener()).onAdClosed();
        }
        if (session != null && session.type == 1000) {
            EventBus.getDefault().post(new AdRewardClosedEvent(AdConstants.AD_POS_ID, placement.getKey()));
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion is the point that grants the reward: the listener's onAdRewarded runs, and
        // type 1000 sessions also get a RewardEarnedEvent.
        if (session != null && session.getRewardListener() != null && session.getRewardListener() instanceof RewardListener) {
            ((RewardListener) session.getRewardListener()).onAdRewarded();
        }
        if (session != null && session.type == 1000) {
            EventBus.getDefault().post(new RewardEarnedEvent(AdConstants.AD_POS_ID, placement.getKey()));
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyError(this, adError.getErrorCode(), null);
    }
}
