/* Stand-in for an ad bidding kit (only what the app calls). */
package bids;

public enum AdFormat {
    INTERSTITIAL, REWARDED_VIDEO
}
