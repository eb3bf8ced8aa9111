/* Stand-in for the AdMob SDK (only what the app calls). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "ready";
    }
}
