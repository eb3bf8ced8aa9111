/*
 * Takes purchases reported by Play Billing, sends them for server verification, then consumes or
 * acknowledges them and reports the outcome to the Unity PaymentController. ProductCatalog's
 * consumable SKUs go through consumeConsumablePurchase, which deduplicates tokens in player
 * preferences. Other SKUs go through acknowledgeNonConsumablePurchase, which deduplicates tokens
 * in memory and records each token's SKU for consumeResult. When UnityPlayerActivity has
 * verification turned off, both paths skip the server call. The pendingPurchases flag, set by
 * beginPayment and cleared by endPayment or any failure, decides whether an update with no
 * purchases counts as a failure.
 */
package com.fenvidor.puzzle.game.connect;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import billing.BillingManager;
import billing.BillingManagerCallback;
import catalog.ProductCatalog;

/**
 * Sits between Google Play Billing and the Unity C# layer. Handles purchase verification,
 * consumption, acknowledgement, dedup and failure notification.
 */
public class PurchaseHandler implements BillingManager.Listener {

    /** Callback for IAP verification results. */
    public interface VerifyCallback {
        /**
         * type is only passed through into the analytics payload, not used for decisions.
         */
        void onVerified(String token, int type);
        void onTimeout(String token);
        void onCheating(String token, int type);
    }

    // ===== Dedup state =====
    // Consumable tokens already sent for verification. Persisted under "iap_consumed_tokens".
    private Set<String> consumedTokens;

    // Token -> SKU of non-consumable purchases sent for acknowledgement.
    private HashMap<String, String> skuByToken;

    // Non-consumable tokens already sent for verification in this session.
    private ArrayList<String> verifiedTokens;

    // ===== Transient flags =====
    private boolean pendingPurchases = false;
    /**
     * Set by any onCheating and cleared by any onVerified. It is shared across all purchases, so
     * one cheating verdict makes later verification timeouts count as failures until a purchase
     * verifies.
     */
    private boolean cheatDetected;

    // ===== Host back-reference =====
    private BillingManagerCallback host;

    /**
     * The host supplies the BillingManager used for consume and acknowledge, and receives the
     * ready and purchase-success callbacks.
     */
    public PurchaseHandler(BillingManagerCallback host) {
        this.host = host;
    }

    // =====================================================================
    //  Notification helpers
    // =====================================================================

    private void notifyUnitySuccess(String sku) {
        // Non-consumables always report here; consumables only while a payment is pending.
        if (this.pendingPurchases || !ProductCatalog.getConsumableSkus().contains(sku)) {
            AnalyticsHelper.sendRealTimeEvents("pay", sku, "consume");
            UnityPlayer.UnitySendMessage("GameMaster(Clone)/PaymentController", "PaymentSuccess", sku);
        }
        // A consumable reaching this point also closes the pending payment, so a following empty
        // purchase update is not reported as a failure.
        if (ProductCatalog.getConsumableSkus().contains(sku)) {
            UnityPlayer.UnitySendMessage("GameMaster(Clone)/PaymentController", "PaymentSuccess", sku);
            endPayment();
        }
    }

    private void handleSuccess(String sku) {
        // Unity is told about the success before the host is.
        notifyUnitySuccess(sku);
        this.host.onPurchaseSuccess(sku);
    }

    // =====================================================================
    //  BillingManager.Listener implementation
    // =====================================================================

    @Override
    public void billingReady() {
        this.host.notifyBillingManagerReady();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases == null || purchases.size() == 0) {
            // An empty or null update is reported as a failure only while a payment begun by
            // beginPayment is still pending; otherwise it is ignored.
            if (this.pendingPurchases) {
                notifyPaymentFailure();
            }
            return;
        }

        for (Purchase purchase : purchases) {
            if (purchase.getProducts() == null || purchase.getProducts().size() == 0) {
                // Skipping purchases without products keeps the get(0) below from failing.
                continue;
            }
            // We only handle the first SKU of a purchase.
            String sku = purchase.getProducts().get(0);
            String token = purchase.getPurchaseToken();
            if (ProductCatalog.getConsumableSkus().contains(sku)) {
                // consumable: verify, then consume
                consumeConsumablePurchase(sku, token, purchase.getOrderId());
            } else {
                // non-consumable: verify, then acknowledge
                acknowledgeNonConsumablePurchase(sku, token, purchase.getOrderId());
            }
        }
    }

    @Override
    public void onBillingDisconnected() {
        // A lost billing connection is reported as a failure whether or not a payment is pending.
        notifyPaymentFailure();
    }

    @Override
    public void consumeResult(String token, int result) {
        // Success needs both an OK result and a token that the non-consumable path stored in
        // skuByToken. Any other result, or an unknown token, is reported as a failure.
        if (result == BillingClient.BillingResponseCode.OK) {
            if (this.skuByToken != null) {
                String sku = this.skuByToken.get(token);
                if (sku != null) {
                    handleSuccess(sku);
                    return;
                }
            }
        }
        notifyPaymentFailure();
    }

    // =====================================================================
    //  Verification helpers
    // =====================================================================

    /**
     * Consumable path: verify with server, then consume the purchase with Play Billing.
     */
    private void consumeConsumablePurchase(String sku, String receipt, String orderId) {
        if (!UnityPlayerActivity.sVerifyEnabled) {
            // With verification off, the purchase is consumed and reported as a success at once,
            // with no dedup.
            this.host.getBillingManager().consume(receipt);
            handleSuccess(sku);
            return;
        }
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        // The first call loads the persisted set. Later calls return early for a token already in
        // it, so a repeated purchase update is not verified twice.
        if (this.consumedTokens == null) {
            this.consumedTokens = prefs.getStringSet("iap_consumed_tokens", new HashSet<>());
        } else if (this.consumedTokens.contains(receipt)) {
            return;
        }
        this.consumedTokens.add(receipt);
        // The set is written back to preferences, so the dedup lasts across process restarts.
        prefs.edit().putStringSet("iap_consumed_tokens", this.consumedTokens).apply();
        AnalyticsHelper.sendRealTimeEvents("verification", "check", sku + "@" + receipt + "@" + orderId);

        // The consumable path passes type 2 to verifyIap; the non-consumable path passes 1.
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, sku, receipt, new VerifyCallback() {
            @Override
            public void onVerified(String token, int type) {
                // The purchase is consumed only after the server accepts it, and success is
                // reported right after.
                PurchaseHandler.this.host.getBillingManager().consume(token);
                handleSuccess(sku);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", sku + "@" + token + "@" + orderId + "@" + type);
                PurchaseHandler.this.cheatDetected = false;
            }

            @Override
            public void onTimeout(String token) {
                // A timeout counts as a success only when no cheating has been seen and orderId is
                // empty or starts with "GPA". For example, an orderId beginning "GPA" with no
                // earlier cheating succeeds; any other orderId fails. The purchase is consumed in
                // both cases.
                if (!PurchaseHandler.this.cheatDetected
                        && (TextUtils.isEmpty(orderId) || orderId.startsWith("GPA"))) {
                    handleSuccess(sku);
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", sku + "@" + token + "@" + orderId);
                } else {
                    notifyPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", sku + "@" + token + "@" + orderId);
                }
                PurchaseHandler.this.host.getBillingManager().consume(token);
            }

            @Override
            public void onCheating(String token, int type) {
                PurchaseHandler.this.host.getBillingManager().consume(token);
                notifyPaymentFailure();
                // Setting the flag makes later timeouts fail until some purchase verifies.
                PurchaseHandler.this.cheatDetected = true;
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", sku + "@" + token + "@" + orderId + "@" + type);
            }
        });
    }

    /**
     * Non-consumable path: verify with the server, then acknowledge the purchase with Play
     * Billing. The SKU is remembered by token for {@link #consumeResult}.
     */
    public void acknowledgeNonConsumablePurchase(String sku, String token, String orderId) {
        if (this.skuByToken == null) {
            // The map is created before the verification check because both branches, and
            // consumeResult, read it.
            this.skuByToken = new HashMap<>();
        }
        if (!UnityPlayerActivity.sVerifyEnabled) {
            // With verification off, the SKU is recorded and the purchase acknowledged. Success is
            // reported later, when the acknowledge result reaches consumeResult.
            this.skuByToken.put(token, sku);
            this.host.getBillingManager().acknowledge(token);
            return;
        }
        // The token list is held only in memory, unlike the consumable tokens, so it is empty
        // again after a restart.
        if (this.verifiedTokens == null) {
            this.verifiedTokens = new ArrayList<>();
        } else if (this.verifiedTokens.contains(token)) {
            return;
        }
        this.verifiedTokens.add(token);
        AnalyticsHelper.sendRealTimeEvents("verification", "check", sku + "@" + token + "@" + orderId);

        UnityPlayerActivity.sPlayerActivity.verifyIap(1, sku, token, new VerifyCallback() {
            @Override
            public void onVerified(String token, int type) {
                // The SKU is recorded before acknowledging so that consumeResult can map the
                // acknowledge result back to it.
                PurchaseHandler.this.skuByToken.put(token, sku);
                PurchaseHandler.this.host.getBillingManager().acknowledge(token);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", sku + "@" + token + "@" + orderId + "@" + type);
                PurchaseHandler.this.cheatDetected = false;
            }

            @Override
            public void onTimeout(String token) {
                // Uses the same timeout rule as the consumable path. The purchase is acknowledged
                // either way, but only the success branch records the SKU for consumeResult.
                if (!PurchaseHandler.this.cheatDetected
                        && (TextUtils.isEmpty(orderId) || orderId.startsWith("GPA"))) {
                    PurchaseHandler.this.skuByToken.put(token, sku);
                    PurchaseHandler.this.host.getBillingManager().acknowledge(token);
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", sku + "@" + token + "@" + orderId);
                } else {
                    PurchaseHandler.this.host.getBillingManager().acknowledge(token);
                    notifyPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", sku + "@" + token + "@" + orderId);
                }
            }

            @Override
            public void onCheating(String token, int type) {
                // The purchase is acknowledged even when judged cheating; the flag set below
                // affects later timeouts.
                PurchaseHandler.this.host.getBillingManager().acknowledge(token);
                notifyPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", sku + "@" + token + "@" + orderId + "@" + type);
                PurchaseHandler.this.cheatDetected = true;
            }
        });
    }

    /** Notifies Unity that the purchase failed and resets the purchase guard. */
    public void notifyPaymentFailure() {
        // Tells the Unity PaymentController that the payment failed, then clears the pending flag
        // so a later empty update is not reported again.
        UnityPlayer.UnitySendMessage("GameMaster(Clone)/PaymentController", "PaymentFailure", "");
        endPayment();
    }

    /** Marks a payment as in progress. */
    public void beginPayment() {
        // While this is set, an empty purchase update is a failure and consumable successes are
        // reported to Unity.
        this.pendingPurchases = true;
    }

    public void endPayment() {
        this.pendingPurchases = false;
    }
}
