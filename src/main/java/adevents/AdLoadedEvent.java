package adevents;

/** An interstitial of this ad id has loaded. */
public class AdLoadedEvent {
    public final int adId;

    public AdLoadedEvent(int adId) {
        this.adId = adId;
    }
}
