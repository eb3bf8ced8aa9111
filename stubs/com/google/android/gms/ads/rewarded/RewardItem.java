/* Stand-in for the AdMob SDK (only what the app calls). */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
