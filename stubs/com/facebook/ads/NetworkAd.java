/*
 * Stand-in for Facebook Audience Network (not one of its classes): a load succeeds for a
 * non-empty placement id and fails with "no fill" (1001) otherwise, on the main looper.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NetworkAd implements Ad {
    private final String placementId;
    protected AdListener listener;

    NetworkAd(String placementId) {
        this.placementId = placementId;
    }

    void startLoad() {
        final AdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                target.onError(this, new AdError(1001));
            } else {
                target.onAdLoaded(this);
            }
        });
    }
}
