/*
 * Holds a cached bidder together with its creation time. isExpired turns true after 50 minutes
 * (3,000,000 ms).
 */
package app.ads3;

public class AdEntry {

    public long createdAt;
    public AdBidder adapter;

    public AdEntry(AdBidder adapter) {
        this.adapter = adapter;
        this.createdAt = System.currentTimeMillis();
    }

    public boolean isExpired() {
        long timePassed = System.currentTimeMillis() - createdAt;
        return timePassed >= 1000 * 60 * 50;
    }
}
