/* Stand-in for an ad bidding kit: no bidding service is reached here, so every request ends with no bid. */
package bidding;

import bids.AdFormat;
import callbacks.BidResponseCallback;

public class BidClient {

    public static class BidRequest {
        public BidRequest(String placementId, String payload, AdFormat format, String bidderToken) {
        }

        public void setTestMode(boolean testMode) {
        }

        public BidClient getClient() {
            return new BidClient();
        }
    }

    public void request(BidResponseCallback callback) {
        callback.onError("no bid");
    }
}
