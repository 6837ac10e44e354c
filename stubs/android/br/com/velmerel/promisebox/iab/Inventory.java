/*
 * Stand-in for the billing helper's inventory (the billing service is not rebuilt here): the
 * purchases owned, by SKU.
 */
package br.com.velmerel.promisebox.iab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(final List<Purchase> owned) {
        for (Purchase p : owned) {
            purchases.put(p.getSku(), p);
        }
    }

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(final String sku) {
        return purchases.get(sku);
    }
}
