package billing;

/** The screen that owns the BillingManager: told when billing is ready and what was bought. */
public interface BillingManagerCallback {
    BillingManager getBillingManager();

    void notifyBillingManagerReady();

    void onPurchaseSuccess(String sku);
}
