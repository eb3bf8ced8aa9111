package adplacement;

import android.content.Context;

import com.fenvidor.puzzle.game.connect.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One network's ad unit for a slot: network "am" (AdMob) or "fb" (Audience Network), ad type 1
 * (interstitial) or 5 (rewarded video), and how long a loaded ad stays fresh.
 */
public class AdPlacement {
    private final String network;
    private final String key;
    private final int placeId;
    private final int adType;
    private final long ttl;

    public AdPlacement(String network, String key, int placeId, int adType, long ttl) {
        this.network = network;
        this.key = key;
        this.placeId = placeId;
        this.adType = adType;
        this.ttl = ttl;
    }

    /** The placements of a group ("rewarded" or "interstitial") of res/raw/ad_placements.json, in order. */
    public static List<AdPlacement> forGroup(Context context, String group) {
        List<AdPlacement> placements = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_placements)) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray(group);
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                placements.add(new AdPlacement(p.getString("network"), p.getString("key"), p.getInt("placeId"),
                        p.getInt("adType"), p.getLong("ttl")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return placements;
    }

    public String getNetwork() {
        return network;
    }

    public String getKey() {
        return key;
    }

    public int getPlaceId() {
        return placeId;
    }

    public int getAdType() {
        return adType;
    }

    public long getTtl() {
        return ttl;
    }
}
