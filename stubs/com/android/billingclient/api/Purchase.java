/* Stand-in for Google Play Billing (only what the app calls). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    final String productType;

    Purchase(String productId, String productType, String purchaseToken, String orderId) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    /**
     * Always one product here, while a library purchase may list several.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }
}
