/* Stand-in for an ad bidding kit (only what the app calls). */
package callbacks;

import bids.Bid;

public interface BidResponseCallback {
    void onSuccess(Bid bid);

    void onError(String error);
}
