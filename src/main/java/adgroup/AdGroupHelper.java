/*
 * Holds the ad types added for slot 1001 until they are cleared, in insertion order and with no
 * duplicates. Every method locks the one shared instance.
 */
package adgroup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The interstitial ad types waiting on the shared slot 1001. */
public class AdGroupHelper {
    private static final AdGroupHelper sInstance = new AdGroupHelper();
    private final List<Integer> waiting = new ArrayList<>();

    public static AdGroupHelper getInstance(Context context) {
        return sInstance;
    }

    public synchronized void add(int adType) {
        if (!waiting.contains(adType)) {
            waiting.add(adType);
        }
    }

    public synchronized void clear() {
        waiting.clear();
    }

    /**
     * Returns a copy, so callers can iterate over it while others add or clear.
     */
    public synchronized List<Integer> getLoadedAdIds() {
        return new ArrayList<>(waiting);
    }
}
