package adresult;

/** A loaded ad kept in the AdManager cache; status 1 once it is older than its ttl. */
public class CachedAd {
    public final AdResult result;
    public final String key;
    public final int placeId;
    public final int adType;
    public final long createdAt;
    public final long ttl;
    public int status;

    public CachedAd(AdResult result, String key, int placeId, int adType, long createdAt, long ttl) {
        this.result = result;
        this.key = key;
        this.placeId = placeId;
        this.adType = adType;
        this.createdAt = createdAt;
        this.ttl = ttl;
    }
}
