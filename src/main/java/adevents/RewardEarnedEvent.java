package adevents;

/** A rewarded ad of this ad id earned its reward. */
public class RewardEarnedEvent {
    public final int adId;
    public final String key;

    public RewardEarnedEvent(int adId, String key) {
        this.adId = adId;
        this.key = key;
    }
}
