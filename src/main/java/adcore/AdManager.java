package adcore;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdAdapter;
import adplacement.AdPlacement;
import adresult.CachedAd;

/**
 * The cache of loaded ads, by slot (2 rewarded, 1001 the interstitials), and the adapter that last
 * loaded into each slot.
 */
public class AdManager {
    private static final AdManager sInstance = new AdManager();
    private final Map<Integer, List<CachedAd>> cache = new HashMap<>();
    private final Map<Integer, AdAdapter> adapters = new HashMap<>();

    public static AdManager getInstance() {
        return sInstance;
    }

    /** Keeps the ad, in place of one of the same key. */
    public synchronized void store(int slot, CachedAd ad) {
        List<CachedAd> list = cache.get(slot);
        if (list == null) {
            list = new ArrayList<>();
            cache.put(slot, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).key.equals(ad.key)) {
                list.remove(i);
            }
        }
        list.add(ad);
    }

    /** The cached ad of this key, its status brought up to date; null when there is none. */
    public synchronized CachedAd findCached(int slot, String key) {
        List<CachedAd> list = cache.get(slot);
        if (list == null) {
            return null;
        }
        for (CachedAd ad : list) {
            if (ad.key.equals(key)) {
                ad.status = System.currentTimeMillis() - ad.createdAt > ad.ttl ? 1 : 0;
                return ad;
            }
        }
        return null;
    }

    public boolean isStale(int status) {
        return status == 1;
    }

    public synchronized void evict(int slot, CachedAd ad) {
        List<CachedAd> list = cache.get(slot);
        if (list != null) {
            list.remove(ad);
        }
    }

    /** Drops every cached ad past its ttl; returns how many. */
    public synchronized int dropStale() {
        int dropped = 0;
        for (List<CachedAd> list : cache.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (System.currentTimeMillis() - list.get(i).createdAt > list.get(i).ttl) {
                    list.remove(i);
                    dropped++;
                }
            }
        }
        return dropped;
    }

    synchronized void setAdapter(int slot, AdAdapter adapter) {
        adapters.put(slot, adapter);
    }

    /** The adapter of this slot while the slot holds a fresh ad; null otherwise. */
    public synchronized AdAdapter getAdapter(int slot) {
        List<CachedAd> list = cache.get(slot);
        if (list != null) {
            for (CachedAd ad : list) {
                if (System.currentTimeMillis() - ad.createdAt <= ad.ttl) {
                    return adapters.get(slot);
                }
            }
        }
        return null;
    }

    /** Shows the first fresh cached ad of the group's placements in this slot; it leaves the cache. */
    public boolean showCached(Context context, int slot, String group) {
        for (AdPlacement placement : AdPlacement.forGroup(context, group)) {
            CachedAd ad = findCached(slot, placement.getKey());
            if (ad == null) {
                continue;
            }
            evict(slot, ad);
            if (!isStale(ad.status)) {
                ad.result.show();
                return true;
            }
        }
        return false;
    }
}
