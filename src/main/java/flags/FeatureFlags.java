package flags;

/** Whether an ad id uses the shared slot 1001: every interstitial type does, rewarded (2) does not. */
public class FeatureFlags {
    public static boolean isEnabled(int adId) {
        return adId != 2;
    }
}
