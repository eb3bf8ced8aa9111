/* Stand-in for an ad bidding kit (only what the app calls). */
package bids;

public interface Bid {
    double getPrice();

    void discard();

    void markUsed();
}
