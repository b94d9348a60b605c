package br.com.cyroto.goabroad.goabroad.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (see IabHelper): the products and purchases that the store reports.
 */
public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
