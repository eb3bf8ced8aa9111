/*
 * Static map from id to bid price, created on the first putPrice. getPrice returns -1 for ids that
 * were never stored.
 */
package app.ads3;

import java.util.HashMap;

public class PriceCache {

    private static HashMap<Integer, Double> prices;

    public static void putPrice(int id, double price) {
        if (prices == null) {
            prices = new HashMap<Integer, Double>();
        }
        prices.put(id, price);
    }

    public static double getPrice(int id) {
        if (prices != null && prices.containsKey(id)) {
            return prices.get(id);
        }
        return -1;
    }
}
