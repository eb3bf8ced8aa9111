package adevents;

/** An interstitial of this ad id was dismissed. */
public class AdDismissedEvent {
    public final int adId;
    public final String key;

    public AdDismissedEvent(int adId, String key) {
        this.adId = adId;
        this.key = key;
    }
}
