package adevents;

/** A rewarded ad of this ad id was closed. */
public class AdRewardClosedEvent {
    public final int adId;
    public final String key;

    public AdRewardClosedEvent(int adId, String key) {
        this.adId = adId;
        this.key = key;
    }
}
