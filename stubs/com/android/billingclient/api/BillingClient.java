/*
 * Stand-in for Google Play Billing: it answers unpaid. A purchase flow ends USER_CANCELED unless
 * a test's own call (approveNextPurchase) approves the next one; product details and prices come
 * from products.json beside this file; approved purchases are returned by the purchase query until
 * they are consumed or acknowledged. Answers arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static boolean sApproveNext;
    private static int sOrders;
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: the next purchase flow is paid. */
    public static synchronized void approveNextPurchase() {
        sApproveNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing records that pending purchases are enabled, and its
         * build() requires this.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static String price(String type, String productId) {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONObject table = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONObject(type);
            return table == null ? null : table.optString(productId, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reports OK on the main looper without connecting, where Play Billing binds to the Play Store
     * service and can fail or disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Empty here; Play Billing closes its service connection.
     */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = price(product.productType, product.productId);
            if (price != null) {
                details.add(new ProductDetails(product.productId, product.productType, price));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Shows no purchase screen and reads only the first product entry; it returns OK at once, and
     * the real result comes later on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParams.get(0).productDetails;
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = sApproveNext ? new Purchase(details.getProductId(), details.getProductType(),
                    "token-" + (++sOrders) + "-" + System.nanoTime(), "GPA.0000-" + sOrders) : null;
            sApproveNext = false;
            if (purchase != null) {
                sOwned.add(purchase);
            }
        }
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : sOwned) {
                if (purchase.productType.equals(params.productType)) {
                    list.add(purchase);
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    private static int release(String token) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : sOwned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    sOwned.remove(purchase);
                    return BillingResponseCode.OK;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final int code = release(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = release(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
