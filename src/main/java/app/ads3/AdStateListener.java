/*
 * Callback told whether a bid became ready or failed.
 */
package app.ads3;

public interface AdStateListener {
    void onBidReady();

    void onBidFailed();
}
