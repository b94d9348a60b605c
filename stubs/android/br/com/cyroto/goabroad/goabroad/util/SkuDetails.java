package br.com.cyroto.goabroad.goabroad.util;

/**
 * Stand-in (see IabHelper): a product of the store. No prices are known here.
 */
public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return "inapp";
    }

    public String getTitle() {
        return "Module " + sku;
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
