/*
 * Wraps a Play Billing client for one activity. The constructor builds the client, registers this
 * class for purchase updates and starts connecting. Setup results and disconnects are kept in
 * connectionState and forwarded to the Listener. Product lookups, the purchase flow,
 * owned-purchase queries, consumption and acknowledgement are all asynchronous client calls. Their
 * results reach the Listener or the caller's response listener, and endConnection releases the
 * client.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing for the game: connects on creation and reports to its Listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface Listener {
        void billingReady();

        /** The purchases bought or still owned; null when a purchase was cancelled or failed. */
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingDisconnected();

        void consumeResult(String token, int result);
    }

    private final Activity activity;
    private final Listener listener;
    private BillingClient billingClient;
    /**
     * Holds -1 before setup finishes and after a disconnect; otherwise it holds the setup response
     * code, where 0 (OK) means connected.
     */
    private int connectionState = -1;

    public BillingManager(Activity activity, final Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // The builder requires enablePendingPurchases; purchases still awaiting payment then also
        // arrive through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The code is kept whatever it is, but billingReady fires only on OK.
                connectionState = billingResult.getResponseCode();
                if (connectionState == BillingClient.BillingResponseCode.OK) {
                    listener.billingReady();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Resets the state so getConnectionState no longer reports a connection.
                connectionState = -1;
                listener.onBillingDisconnected();
            }
        });
    }

    /** The response code of the connection's setup: 0 once connected. */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Builds one product entry per sku, all of the same type, and queries them in a single call;
     * the details arrive on responseListener.
     */
    public void querySkuDetails(String productType, List<String> skus, ProductDetailsResponseListener responseListener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), responseListener);
    }

    public void launchPurchaseFlow(ProductDetails productDetails, String productType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())).build();
        // Opens Google Play's purchase screen on the activity; the outcome arrives through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    /** Hands the purchases still owned, of both types, to the listener. */
    public void queryPurchases() {
        // Queries in-app products and subscriptions separately, so the listener may be called
        // twice, once per type. A type with an error or no owned purchases triggers no call.
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                    listener.onPurchasesUpdated(purchases);
                }
            });
        }
    }

    public void consume(String purchaseToken) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> {
        });
    }

    public void acknowledge(final String purchaseToken) {
        // Reports the acknowledgement's response code through consumeResult together with the
        // token, so the listener can tell which purchase finished.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                result -> listener.consumeResult(purchaseToken, result.getResponseCode()));
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Maps every non-OK response to null; on OK the list is passed on as the client gave it.
        listener.onPurchasesUpdated(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? purchases : null);
    }
}
