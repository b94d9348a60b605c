package br.com.cyroto.goabroad.goabroad.util;

/**
 * Stand-in (see IabHelper): a purchase that the store reports; state 0 is purchased.
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;
    private final String orderId;

    Purchase(String sku, String developerPayload, String orderId) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Fixed at 0 here; the billing sample reads it from purchase data.
     */
    public int getPurchaseState() {
        return 0;
    }
}
