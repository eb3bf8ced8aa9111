package catalog;

import java.util.Arrays;
import java.util.List;

/** The game's products: diamond packs (consumed), ad removal and the weekly card (a subscription). */
public class ProductCatalog {
    private static final List<String> CONSUMABLE = Arrays.asList("diamond_pack_1", "diamond_pack_2", "diamond_pack_3");
    private static final List<String> IN_APP = Arrays.asList("diamond_pack_1", "diamond_pack_2", "diamond_pack_3", "remove_ads");
    private static final List<String> SUBS = Arrays.asList("week_card");

    public static List<String> getInAppSkus() {
        return IN_APP;
    }

    public static List<String> getSubsSkus() {
        return SUBS;
    }

    public static List<String> getConsumableSkus() {
        return CONSUMABLE;
    }

    /** How many packs a purchase of this product counts for: one for each of the game's products. */
    public static int getPackCount(String sku) {
        return IN_APP.contains(sku) || SUBS.contains(sku) ? 1 : 0;
    }
}
