package br.com.cyroto.goabroad.goabroad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the in-app billing helper: no store runs here. It answers on the main thread as
 * the store would, and it is a store where nothing is paid: setup succeeds, the inventory holds no
 * purchase and a purchase flow answers "not bought". Only a test's own call to reportPurchase
 * makes it report a purchase. It checks and holds no licence key.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static Purchase reported;
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * For tests only: from now on the store reports a purchase of this product, in the inventory
     * and as the answer of a purchase flow. A null payload stands for the developer payload that
     * the flow is launched with; a null product reports no purchase again.
     */
    public static void reportPurchase(String sku, String developerPayload) {
        reported = sku == null ? null : new Purchase(sku, developerPayload, "order-" + (++orders));
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                if (querySkuDetails && moreSkus != null) {
                    for (String sku : moreSkus) {
                        inventory.addSkuDetails(new SkuDetails(sku));
                    }
                }
                if (reported != null) {
                    inventory.addSkuDetails(new SkuDetails(reported.getSku()));
                    inventory.addPurchase(reported);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        final Purchase bought = reported == null ? null : new Purchase(reported.getSku(),
                reported.getDeveloperPayload() == null ? extraData : reported.getDeveloperPayload(),
                reported.getOrderId());
        answer(new Runnable() {
            @Override
            public void run() {
                if (bought == null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not bought."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), bought);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }

    private void answer(Runnable runnable) {
        main.post(runnable);
    }
}
