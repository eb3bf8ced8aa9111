/*
 * Tests BillingManager's connection, product queries, purchase flow, purchase queries and
 * acknowledgement, and also the Facebook profile fetch and the referrer keyword event. setUp
 * builds the manager with a listener that records each purchase update (a null list as "none") and
 * each consume result as "token:code". It then waits for billingReady, so every test starts
 * connected. details is a shortcut for fetching one product's ProductDetails.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenvidor.puzzle.game.connect.AppTest;
import com.fenvidor.puzzle.game.connect.analytics.ReferrerAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.services.FacebookProfileFetcher;
import app.services.PrefsHelper;
import catalog.ProductCatalog;
import de.greenrobot.event.EventBus;
import events.KeywordEvent;

public class BillingTest extends AppTest {
    /**
     * An entry is either the string "none" or a List of Purchase, so readers cast entries after
     * checking what kind arrived.
     */
    private final List<Object> updates = Collections.synchronizedList(new ArrayList<>());
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private boolean ready;
    private BillingManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(activity, new BillingManager.Listener() {
            public void billingReady() { ready = true; }
            public void onPurchasesUpdated(List<Purchase> purchases) { updates.add(purchases == null ? "none" : purchases); }
            public void onBillingDisconnected() { }
            public void consumeResult(String token, int result) { results.add(token + ":" + result); }
        });
        assertTrue(settle(() -> ready));
    }

    private ProductDetails details(String type, String sku) {
        List<ProductDetails> found = Collections.synchronizedList(new ArrayList<>());
        // The settle result is not checked, so a product that never arrives shows up as an
        // exception from get(0) rather than as a failed assertion.
        manager.querySkuDetails(type, Collections.singletonList(sku), (result, list) -> found.addAll(list));
        settle(() -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void connectsAndDescribesTheCatalog() {
        // The state is 0 once ready. Every in-app SKU in the catalog is described, the first at
        // $0.99, and the week_card subscription's first pricing phase is $1.99.
        assertEquals(0, manager.getConnectionState());
        List<ProductDetails> found = Collections.synchronizedList(new ArrayList<>());
        manager.querySkuDetails(BillingClient.ProductType.INAPP, ProductCatalog.getInAppSkus(), (result, list) -> found.addAll(list));
        assertTrue(settle(() -> found.size() == ProductCatalog.getInAppSkus().size()));
        assertEquals("$0.99", found.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
        ProductDetails card = details(BillingClient.ProductType.SUBS, "week_card");
        assertEquals("$1.99", card.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
    }

    @Test
    public void anUnpaidFlowReportsNoPurchase() {
        // Without approveNextPurchase the flow reports a null purchase list, recorded as "none".
        manager.launchPurchaseFlow(details(BillingClient.ProductType.INAPP, "diamond_pack_1"), BillingClient.ProductType.INAPP);
        assertTrue(settle(() -> updates.contains("none")));
    }

    @Test
    public void anApprovedFlowIsReportedOwnedAndAcknowledged() {
        // The approved purchase arrives as the first update, with a GPA. order id, and
        // queryPurchases repeats it as a second update. The first acknowledge reports code 0 and
        // the second reports code 8. After acknowledgement queryPurchases adds no update within
        // the idle time.
        BillingClient.approveNextPurchase();
        manager.launchPurchaseFlow(details(BillingClient.ProductType.INAPP, "remove_ads"), BillingClient.ProductType.INAPP);
        assertTrue(settle(() -> !updates.isEmpty()));
        Purchase purchase = ((List<Purchase>) updates.get(0)).get(0);
        assertEquals("remove_ads", purchase.getProducts().get(0));
        assertTrue(purchase.getOrderId().startsWith("GPA."));
        manager.queryPurchases();
        assertTrue(settle(() -> updates.size() == 2));
        manager.acknowledge(purchase.getPurchaseToken());
        assertTrue(settle(() -> results.contains(purchase.getPurchaseToken() + ":0")));
        manager.acknowledge(purchase.getPurchaseToken());
        assertTrue(settle(() -> results.contains(purchase.getPurchaseToken() + ":8")));
        manager.queryPurchases();
        idle(1000);
        assertEquals(2, updates.size());
    }

    @Test
    public void theProfileFetchKeepsTheFacebookUserId() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.registerTestUser("fb-42", "Tester");
        // outcome[0] records that the callback ran and outcome[1] records its success flag.
        // outcome[0] is reset before the second fetch so settle waits for the new callback.
        boolean[] outcome = new boolean[2];
        FacebookProfileFetcher.fetchProfile(app, new AccessToken("fb-42", System.currentTimeMillis() + 60000),
                success -> { outcome[0] = true; outcome[1] = success; });
        assertTrue(settle(() -> outcome[0]));
        assertTrue(outcome[1]);
        assertEquals("fb-42", PrefsHelper.getString(app, "fb_user_id"));
        outcome[0] = false;
        FacebookProfileFetcher.fetchProfile(app, new AccessToken("fb-unknown", System.currentTimeMillis() + 60000),
                success -> { outcome[0] = true; outcome[1] = success; });
        assertTrue(settle(() -> outcome[0]));
        assertFalse(outcome[1]);
    }

    @Test
    public void theReferrersKeywordIsPosted() {
        // The Catcher is local and unregistered in finally, so a failing assertion does not leave
        // it on the default bus. Only the referrer with a utm_term posts a KeywordEvent.
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            ReferrerAnalytics.trackReferrer(RuntimeEnvironment.getApplication(), "utm_source=ads&utm_term=crossword");
            assertEquals(1, catcher.count(KeywordEvent.class));
            ReferrerAnalytics.trackReferrer(RuntimeEnvironment.getApplication(), "utm_source=ads");
            assertEquals(1, catcher.count(KeywordEvent.class));
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }
}
