/*
 * Hosts the Unity player as the activity's whole content view and forwards lifecycle, input, focus
 * and memory events to it, while game code reaches the Android side through static methods that
 * act on the activity stored in sPlayerActivity. onCreate wires analytics, the event bus,
 * notification-intent handling and a BillingManager, whose ready callback fills a product-details
 * map that purchase and getSkuPrice later read. Purchase verification starts a network task and
 * also posts a delayed handler message as a timeout, and both report to the shared
 * mVerifyListener. Remote config and home content are loaded by AsyncTasks behind loading flags,
 * with results cached in fields or pushed to Unity through UnitySendMessage. Many static methods
 * dereference sPlayerActivity, so they depend on onCreate having run and onDestroy not yet having
 * cleared it.
 */
package com.fenvidor.puzzle.game.connect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.adbridge.LevelBridge;
import com.fenvidor.puzzle.game.connect.adbridge.UnityAdBridge;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;
import com.fenvidor.puzzle.game.connect.analytics.FirebaseAnalyticsHelper;
import com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper;
import com.fenvidor.puzzle.game.connect.notification.UserNotificationManager;
import com.fenvidor.puzzle.game.connect.util.Utility;

import app.ads.AdLoader;
import billing.BillingManager;
import billing.BillingManagerCallback;
import events.KeywordEvent;
import json.JsonData;
import json.JsonDataException;
import app.network.request.CdKeyVerifyRequest;
import app.network.request.DeviceInfo;
import app.network.request.ParamsRequest;
import app.network.request.ContentListRequest;
import app.network.request.PurchaseVerifyRequest;
import model.RemoteData;
import catalog.ProductCatalog;
import app.services.FacebookEventLogger;
import app.services.PrefsHelper;
import tags.TagManager;
import device.AppState;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class UnityPlayerActivity extends BaseActivity implements BillingManagerCallback {
    /**
     * Message code that mVerifyHandler treats as a purchase-verification timeout.
     */
    private static final int MSG_VERIFY_IAP_TIMEOUT = 1;
    /**
     * Delay in milliseconds before the timeout message fires, so 5000 gives the server 5 seconds.
     */
    private static final int REQ_VERIFY_IAP_TIMEOUT = 5000;

    /**
     * Extra keys written by createIntentFromNtf and read back by handleIntent.
     */
    public static final String EXTRA_FROM_NTF = "from_notification";
    public static final String EXTRA_NOTIFICATION_CATEGORY = "NOTIFICATION_CATEGORY";
    public static final String EXTRA_FROM_GAME_MODE = "GAME_MODE";
    /**
     * Turned on in onCreate only on the first play when Utility.isFirstDayTime holds, and never
     * turned off in this class.
     */
    public static boolean mRecordUserBehaviour = false;
    /**
     * Set by notifyBillingManagerReady; until then purchase fails at once without starting a
     * payment.
     */
    private boolean mBillingManagerIsReady;
    private BillingManager mBillingManager;

    protected UnityPlayer mUnityPlayer;
    /**
     * Acts as the update listener passed to BillingManager and receives beginPayment and
     * notifyPaymentFailure from purchase.
     */
    private PurchaseHandler mBillingUpdater;
    /**
     * Maps product id to details and is created lazily by addProductDetails, so it stays null
     * until a query returns at least one product.
     */
    private HashMap<String, ProductDetails> mProductDetailsMap;
    /**
     * Set only by onPurchaseSuccess for the subscription sku "week_card" and read by
     * isSubscriptionAvailable.
     */
    private boolean mHasVIPSubscription;
    /**
     * True once the stored pack count is above zero at start or after any successful purchase.
     */
    private boolean mIsRemoveAdsUnlocked;
    /**
     * Created lazily by getCallbackManager; onActivityResult forwards results only after that.
     */
    private CallbackManager mCallbackManager;
    public AppEventsLogger mEventLogger;
    public static boolean mIsFromNtf = false;
    public static boolean sVerifyEnabled = false;
    /**
     * True from the end of onResume until onPause.
     */
    public static boolean mIsRunning = false;
    /**
     * Set in onCreate and cleared in onDestroy; the static entry points use it to reach the live
     * activity.
     */
    public static UnityPlayerActivity sPlayerActivity = null;
    /**
     * Keeps getConfigString from starting a second getGips while one is in flight.
     */
    private boolean mLoadingConfig = false;
    public String mConfigString = null;
    private boolean mLoadingHomeConfig = false;
    private String mHomeConfig = null;
    /**
     * Runs the timeout branch only when verifyIap's task has not yet removed the pending message,
     * handing the token carried in msg.obj to the current listener's onTimeout. The listener is
     * not cleared here, so the task may still report to it later.
     */
    private Handler mVerifyHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_VERIFY_IAP_TIMEOUT) {
                if (mVerifyListener != null) {
                    mVerifyListener.onTimeout((String) msg.obj);
                }
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });
    /**
     * Listener of the verification in flight, assigned after the task starts and cleared by the
     * task once it has reported.
     */
    private PurchaseHandler.VerifyCallback mVerifyListener;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which here happens later
        // with setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        // The returned instance is discarded; as elsewhere in this class, getInstance is called
        // before the static sendEvent helpers are used.
        FirebaseAnalyticsHelper.getInstance(this);
        // Guarded so the activity is registered once; onDestroy unregisters it with the same
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Stored before handleIntent and the Unity player are created so static helpers called
        // during startup can find the activity.
        sPlayerActivity = this;
        handleIntent(getIntent(), false);
        // The Unity player becomes the entire content view and takes focus so it receives input.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Any stored pack count above zero unlocks ad removal, e.g. a count of 3 sets the flag,
        // while 0 or a missing key leaves it false.
        int packCount = MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0);
        if (packCount > 0) {
            mIsRemoveAdsUnlocked = true;
        }
        // The handler is built first because BillingManager takes it as its listener; readiness
        // arrives later through notifyBillingManagerReady.
        mBillingUpdater = new PurchaseHandler(this);
        mBillingManager = new BillingManager(this, mBillingUpdater);
        mEventLogger = AppEventsLogger.newLogger(this);
        checkLevelData();
        // The same key is read again to report the launch together with the total pack count.
        int totalCount = MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0);
        AnalyticsHelper.sendRealTimeEvents("launch", String.valueOf(totalCount), "");
        Bundle params = new Bundle();
        params.putString("totalCount", String.valueOf(totalCount));
        FirebaseAnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.sendEvent("login", params);

        loadLoginReward();

        // Defaults to true, so a fresh install counts as first play until the flag is written as
        // false below.
        boolean firstTime = PrefsHelper.getBoolean(this, "is_first_time_play", true);
        if (firstTime && Utility.isFirstDayTime()) {
            mRecordUserBehaviour = true;
            PrefsHelper.putBoolean(this, "is_first_time_play", false);
        }
        // Config helper is initialised before its fetch is started.
        RemoteConfigHelper.init();
        RemoteConfigHelper.fetchConfig();
        AdLoader.resetLastAdLoadTime();
    }

    private void checkLevelData() {
        // Level config and the new-user tag are requested only when the device has a user id that
        // is non-empty and not the literal text "null".
        final Context appContext = MyApplication.instance.getApplicationContext();
        String uid = DeviceInfo.getUserId(appContext);
        if (!TextUtils.isEmpty(uid) && !"null".equalsIgnoreCase(uid)) {
            queryUserTag(true);
            LevelBridge.reqLevelCf();
        }
    }
    /**
     * Forwards isNew with the fixed tag "124" to TagManager; onCreate's path passes true and every
     * onResume passes false.
     */
    public static void queryUserTag(boolean isNew) {
        TagManager.setTag(isNew, "124");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as in getLaunchURLString, see this intent
        // instead of the launching one.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean sleepMode) {
        // Overwritten on every call, so an intent without the extra resets the flag to false.
        mIsFromNtf = intent.getBooleanExtra(EXTRA_FROM_NTF, false);
        if (mIsFromNtf) {
            int category = intent.getIntExtra(EXTRA_NOTIFICATION_CATEGORY, 0);
            int gameMode = intent.getIntExtra(EXTRA_FROM_GAME_MODE, 0);
            // A notification counts as a reward one only when its category equals
            // NTF_CATEGORY_REWARD.
            boolean isLuckyNtf = category == UserNotificationManager.NTF_CATEGORY_REWARD;
            AdLoader.loadAd(13);
            UserNotificationManager.launchFromNotification(isLuckyNtf, category, gameMode);

            if (isLuckyNtf) {
                // The click time is stored only for reward notifications.
                PrefsHelper.putLong(getApplicationContext(), "last_click_ntf_reword", System.currentTimeMillis());
            }
            // A game-mode event is sent only when the notification carried a positive game mode; 0
            // is the default when the extra is absent.
            if (gameMode > 0) {
                AnalyticsHelper.getInstance(getApplicationContext()).sendEvent("new_mode_ntf", "click", String.valueOf(gameMode));
            }
            // Reward clicks are reported as "click_lucky", all others as "click".
            String action = isLuckyNtf ? "click" + "_lucky" : "click";
            AnalyticsHelper.sendRealTimeEvents("ntf", String.valueOf(category), action);
            FirebaseAnalyticsHelper.getInstance(getApplicationContext());
            FirebaseAnalyticsHelper.sendEvent("Notify_click_" + UserNotificationManager.getNtfNameOfType(category), "");
        }
    }

    private void loadLoginReward() {
        // On the first login only the flag is cleared; on later launches
        // getLoginRewardDiamond(true) runs synchronously here, and a positive reward triggers the
        // welcome-back event and ad load.
        boolean firstLogin = PrefsHelper.getBoolean(this, "first_login", true);
        if (!firstLogin && getLoginRewardDiamond(true) > 0) {
            AnalyticsHelper.sendEvents("wel_back", "st_load", "");
            UnityAdBridge.loadAd(16);
        }
        if (firstLogin) {
            PrefsHelper.putBoolean(this, "first_login", false);
        }
    }



    public static void showBanner(final String action) {
    }

    public static void hideBanner() {
    }

    public static void startSubscription(final String productId, String verify) {
        // Only the exact string "1" enables verification; null or any other value disables it.
        sVerifyEnabled = "1".equals(verify);
        // The purchase is posted to the UI thread and silently dropped if no activity is alive.
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(productId, BillingClient.ProductType.SUBS);
            }
        });
    }

    public static void buyDiamonds(final String productId, String verify) {
        // Same flow as startSubscription, but for one-time in-app products.
        sVerifyEnabled = "1".equals(verify);
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.purchase(productId, BillingClient.ProductType.INAPP);
            }
        });
    }

    private void purchase(String sku, String productType) {
        // Before billing is ready the failure is reported without calling beginPayment.
        if (!mBillingManagerIsReady) {
            mBillingUpdater.notifyPaymentFailure();
            return;
        }
        mBillingUpdater.beginPayment();
        // A payment is begun first and then failed if the sku has no queried details, e.g. when
        // its details query returned an error.
        if (mProductDetailsMap != null && mProductDetailsMap.containsKey(sku)) {
            mBillingManager.launchPurchaseFlow(mProductDetailsMap.get(sku), productType);
        } else {
            mBillingUpdater.notifyPaymentFailure();
        }
    }

    public static String getDataFilesDir() {
        return sPlayerActivity.getFilesDir().getAbsolutePath();
    }

    public static void sendFeedback() {
        // Subject is the formatted resource with the device tag, followed by "(brand
        // model_release_appversion)".
        String subject = sPlayerActivity.getString(R.string.feedback_email_subject, DeviceInfo.getDeviceTag(sPlayerActivity));
        subject += "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Utility.getAppVersionName(sPlayerActivity) + ")";
        Utility.sendEmailToOffical(sPlayerActivity, subject);
    }

    public static void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String message = sPlayerActivity.getResources().getString(R.string.share_app_text);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        // A chooser lets the user pick which app receives the plain-text share message.
        Intent share = Intent.createChooser(shareIntent, "Share via");
        sPlayerActivity.startActivity(share);
    }

    @Override
    protected void onDestroy() {
        // Static state is cleared first so runSafelyOnUiThread and getConfigString stop reaching
        // this activity before the player is destroyed.
        mIsFromNtf = false;
        sPlayerActivity = null;
        mUnityPlayer.destroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closing the billing connection and nulling the field makes getBillingManager return null
        // afterwards.
        if (mBillingManager != null) {
            mBillingManager.endConnection();
            mBillingManager = null;
        }

        super.onDestroy();
    }

    // Invoked by the event bus on the main thread
    public void onEventMainThread(KeywordEvent event) {
        if (event == null) {
            return;
        }
        String keyword = event.keyword;
        if (!TextUtils.isEmpty(keyword)) {
            MyApplication.instance.getPlayerPrefs().edit().putString("SP_FIRST_LAUNCHER_KEYWORD", keyword).apply();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            FirebaseAnalyticsHelper.getInstance(sPlayerActivity);
            FirebaseAnalyticsHelper.sendEvent("UserKeyword", bundle, "keyword", keyword);
            AnalyticsHelper.sendEvents("UserKeyword", keyword, "");
            UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnKeywordCallback", keyword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the callback manager only if getCallbackManager has created it.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multiple-action key events go straight to Unity; others take the normal dispatch path,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onStop() {
        // Unity is paused here as well as in onPause, and resumed in both onStart and onResume.
        super.onStop();
        mUnityPlayer.pause();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        mIsRunning = false;
        // Records the pause time as last_play_time in the package's ".v2.playerprefs" preferences
        // file.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        preferences.edit().putLong("last_play_time", System.currentTimeMillis()).apply();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        // An IllegalArgumentException anywhere in this block is swallowed, and the steps after the
        // throwing call are then skipped.
        try {
            super.onResume();
            // Purchases are re-queried on resume only when the billing connection state equals the
            // OK response code.
            if (mBillingManager != null && mBillingManager.getConnectionState() == BillingClient.BillingResponseCode.OK) {
                try {
                    mBillingManager.queryPurchases();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mUnityPlayer.resume();
            mIsRunning = true;
            queryUserTag(false);
        } catch (IllegalArgumentException e) {

        }
    }

    // Start Unity
    @Override
    protected void onStart() {
        super.onStart();

        mUnityPlayer.resume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; other trim levels do nothing beyond the
        // base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        // Any successful purchase unlocks ad removal, whatever the sku.
        mIsRemoveAdsUnlocked = true;
        SharedPreferences preferences = MyApplication.instance.getPlayerPrefs();
        // Adds the sku's pack count to the stored total, e.g. a stored 2 plus a pack worth 5 gives
        // 7.
        int packCount = preferences.getInt("iap_pack_count", 0) + ProductCatalog.getPackCount(sku);
        preferences.edit().putInt("iap_pack_count", packCount).apply();
        // VIP is granted only for "week_card" and only when it is listed among the subscription
        // skus.
        if (ProductCatalog.getSubsSkus().contains(sku) && TextUtils.equals(sku, "week_card")) {
            mHasVIPSubscription = true;
        }
    }

    public static boolean isUserBehaviorLogEnable() {
        return RemoteConfigHelper.isUserBehaviorLogEnable();
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public void notifyBillingManagerReady() {
        // Ready flag first so purchases are allowed, then product details and owned purchases are
        // requested.
        mBillingManagerIsReady = true;
        querySkuDetails();
        queryPurchases();
    }

    private void queryPurchases() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    private void querySkuDetails() {
        if (mBillingManager == null) {
            return;
        }
        // In-app and subscription details are queried separately and merged into one map; a non-OK
        // response is ignored, so its products stay absent.
        mBillingManager.querySkuDetails(BillingClient.ProductType.INAPP, ProductCatalog.getInAppSkus(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    addProductDetails(list);
                }
            }
        });
        mBillingManager.querySkuDetails(BillingClient.ProductType.SUBS, ProductCatalog.getSubsSkus(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    addProductDetails(list);
                }
            }
        });
    }

    private void addProductDetails(List<ProductDetails> productDetails) {
        // Null or empty lists leave the map untouched, and a later entry with the same product id
        // replaces the earlier one.
        if (productDetails != null && productDetails.size() > 0) {
            if (mProductDetailsMap == null) {
                mProductDetailsMap = new HashMap<>();
            }
            for (ProductDetails item : productDetails) {
                mProductDetailsMap.put(item.getProductId(), item);
            }
        }
    }

    public static void logEvent(String event) {
        FacebookEventLogger.logEvent(sPlayerActivity.mEventLogger, event);
    }

    public static boolean isSubscriptionAvailable() {
        return sPlayerActivity.mHasVIPSubscription;
    }

    public static boolean getRemoveAdsUnlocked() {
        return sPlayerActivity.mIsRemoveAdsUnlocked;
    }

    public static boolean isWeeklyCardAvailable() {
        return false;
    }

    public static void recordFirstWin() {
    }

    public static void recordWelcomeBack() {
        // Stores the time that getLoginRewardDiamond compares against its interval.
        PrefsHelper.putLong(sPlayerActivity, "last_login_reward", System.currentTimeMillis());
    }

    public static String getSkuPrice(String sku) {
        // Returns null when the sku has no queried details.
        if (sPlayerActivity.mProductDetailsMap == null || !sPlayerActivity.mProductDetailsMap.containsKey(sku) || sPlayerActivity.mProductDetailsMap.get(sku) == null) {
            return null;
        }
        ProductDetails productDetail = sPlayerActivity.mProductDetailsMap.get(sku);
        // Products without subscription offers use the one-time formatted price, or null if that
        // is missing too.
        if (productDetail.getSubscriptionOfferDetails() == null || productDetail.getSubscriptionOfferDetails().isEmpty()) {
            if (productDetail.getOneTimePurchaseOfferDetails() != null) {
                return productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        } else {
            int size = productDetail.getSubscriptionOfferDetails().size();
            // Subscriptions take the last offer and its last pricing phase, e.g. offers [A, B]
            // with B's phases [trial, recurring] yield the recurring price.
            List<ProductDetails.PricingPhase> itemDetails = productDetail.getSubscriptionOfferDetails().get(size - 1).getPricingPhases().getPricingPhaseList();
            return itemDetails.get(itemDetails.size() - 1).getFormattedPrice();
        }
        return null;
    }

    private void verifyCode(final String code) {
        // The server reply goes to Unity as JSON text on success, or an empty error message when
        // the request returns null.
        new AsyncTask<Void, Void, JsonData>() {
            @Override
            protected JsonData doInBackground(Void... voids) {
                return new CdKeyVerifyRequest(UnityPlayerActivity.this).request(code);
            }

            @Override
            protected void onPostExecute(JsonData jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnGiftCodeVerificationCallback", jsonObject.toString());
                } else {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnGiftCodeVerificationError", "");
                }
            }
        }.execute();
    }

    public static void verifyGiftCode(String code) {
        sPlayerActivity.verifyCode(code);
    }

    /**
     * Type 1 judges consumptionState and type 2 judges paymentState from the reply's "data"
     * object; a timeout message with the token is posted after the task starts.
     */
    public void verifyIap(final int type, final String sku, final String token, final PurchaseHandler.VerifyCallback listener) {
        new AsyncTask<Void, Void, JsonData>() {
            @Override
            protected JsonData doInBackground(Void... voids) {
                return new PurchaseVerifyRequest(UnityPlayerActivity.this).request(String.valueOf(type), sku, token);
            }

            @Override
            protected void onPostExecute(JsonData resp) {
                super.onPostExecute(resp);
                // Both states start at -1 and stay there when there is no reply, no "data" object,
                // or a parse error.
                int consumptionState = -1;
                int paymentState = -1;
                if (resp != null) {
                    try {
                        JsonData data = resp.optObject("data");
                        if (data != null) {
                            if (type == 1) {
                                consumptionState = data.getInt("consumptionState");
                            } else if (type == 2) {
                                paymentState = data.getInt("paymentState");
                            }
                        }
                    } catch (JsonDataException e) {
                        e.printStackTrace();
                    }
                }
                // Removes every pending timeout message, not just this token's, before reporting.
                mVerifyHandler.removeMessages(MSG_VERIFY_IAP_TIMEOUT);
                if (listener != null) {
                    if (type == 1) {
                        // For type 1, 0 is verified, -1 means no usable reply and is treated as a
                        // timeout, and any other value is reported as cheating.
                        if (consumptionState == 0) {
                            listener.onVerified(token, consumptionState);
                        } else if (consumptionState == -1) {
                            listener.onTimeout(token);
                        } else {
                            listener.onCheating(token, consumptionState);
                        }
                    } else if (type == 2) {
                        // For type 2, states 1 and 2 count as verified, 0 as a timeout, and
                        // anything else, including -1 from a missing reply, as cheating.
                        if (paymentState != 2 && paymentState != 1) {
                            if (paymentState == 0) {
                                listener.onTimeout(token);
                            } else {
                                listener.onCheating(token, consumptionState);
                            }
                        } else {
                            listener.onVerified(token, consumptionState);
                        }
                    }
                    // Other type values report nothing, but a non-null listener is still cleared
                    // here.
                    mVerifyListener = null;
                }
            }
        }.execute();
        // The listener is assigned after execute, which is fine because onPostExecute runs later
        // on the main thread.
        mVerifyListener = listener;
        Message message = new Message();
        message.what = MSG_VERIFY_IAP_TIMEOUT;
        message.obj = token;
        mVerifyHandler.sendMessageDelayed(message, REQ_VERIFY_IAP_TIMEOUT);
    }


    public CallbackManager getCallbackManager() {
        // Created on first use and reused afterwards so onActivityResult forwards to the same
        // instance.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    protected static void runSafelyOnUiThread(final Runnable runnable) {
        // Does nothing when no activity is alive; exceptions thrown by the runnable are printed
        // and swallowed.
        if (sPlayerActivity == null) return;
        sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getViewConfig(int type) {
        return "";
    }

    /**
     * An async value of "0", in any case, selects the blocking path; any other value, including
     * null, only starts a background load and returns the cached string, which may be null.
     */
    public static String getConfigString(String upg, String lvl, String dad,
                                         String adf, String adi, String acp,
                                         String ack, String pmt, String pct,
                                         String lpl, String async) {
        if (sPlayerActivity == null) return null;
        if ("0".equalsIgnoreCase(async)) {
            // Blocking path: a background load is started only when nothing is cached and none is
            // running.
            if (sPlayerActivity.mConfigString == null && !sPlayerActivity.mLoadingConfig) {
                sPlayerActivity.mLoadingConfig = true;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPlayerActivity.getGips(upg, lvl, dad, adf, adi, acp, ack, pmt, pct, lpl);
                    }
                });
            }
            // If still empty, the config is fetched on the calling thread and its "config" object
            // cached as text.
            if (TextUtils.isEmpty(sPlayerActivity.mConfigString)) {
                RemoteData response = new ParamsRequest(sPlayerActivity).fetch("");
                if (response != null) {
                    try {
                        JsonData jsonObject = new JsonData(response.getContent()).getObject("config");
                        sPlayerActivity.mConfigString = jsonObject.toString();
                    } catch (JsonDataException e) {
                        e.printStackTrace();
                    }

                }
            }
            return sPlayerActivity.mConfigString;
        } else {
            // Non-blocking path refreshes the cache on every call while no load is in flight, even
            // when a value is already cached.
            if (!sPlayerActivity.mLoadingConfig) {
                sPlayerActivity.mLoadingConfig = true;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPlayerActivity.getGips(upg, lvl, dad, adf, adi, acp, ack, pmt, pct, lpl);
                    }
                });
            }
            return sPlayerActivity.mConfigString;
        }
    }

    private void getGips(String upg, String lvl, String dad,
                         String adf, String adi, String acp,
                         String ack, String pmt, String pct,
                         String lpl) {
        // The flag is set again here and cleared in onPostExecute, whatever the response.
        mLoadingConfig = true;
        new AsyncTask<Void, Void, RemoteData>() {
            @Override
            protected RemoteData doInBackground(Void... voids) {
                // Sends the ten arguments as named request parameters.
                return new ParamsRequest(UnityPlayerActivity.this).request(
                        "upg", upg,
                        "lvl", lvl,
                        "dad", dad,
                        "adf", adf,
                        "adi", adi,
                        "acp", acp,
                        "ack", ack,
                        "pmt", pmt,
                        "pct", pct,
                        "lpl", lpl
                );
            }

            @Override
            protected void onPostExecute(RemoteData response) {
                mLoadingConfig = false;
                super.onPostExecute(response);
                if (response != null) {
                    try {
                        if (!TextUtils.isEmpty(response.getContent())) {
                            JsonData json = new JsonData(response.getContent());
                            // The cached config is replaced only when the reply's "result" equals
                            // 1.
                            if (json.getInt("result") == 1) {
                                json.remove("expired");
                                JsonData config = json.optObject("config");
                                mConfigString = config.toString();
                            }
                        }
                    } catch (JsonDataException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }

    public static String getHomeConfig() {
        // Without a cached value, a load starts if none is running and null is returned; the
        // result is delivered to Unity through OnHomeConfigRefreshCallback.
        if (sPlayerActivity.mHomeConfig != null) {
            return sPlayerActivity.mHomeConfig;
        } else if (!sPlayerActivity.mLoadingHomeConfig) {
            sPlayerActivity.mLoadingHomeConfig = true;
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sPlayerActivity.getHomeContent();
                }
            });
        }
        return null;
    }

    private void getHomeContent() {
        mLoadingHomeConfig = true;
        new AsyncTask<Void, Void, JsonData>() {
            @Override
            protected JsonData doInBackground(Void... voids) {
                return new ContentListRequest(UnityPlayerActivity.this).request();
            }

            @Override
            protected void onPostExecute(JsonData resp) {
                // The loading flag is cleared before the reply is checked, so a failed load can be
                // retried by the next getHomeConfig call.
                mLoadingHomeConfig = false;
                super.onPostExecute(resp);
                if (resp != null) {
                    try {
                        JsonData jsonObject = resp.optObject("data");
                        if (jsonObject != null) {
                            UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnHomeConfigRefreshCallback", jsonObject.toString());
                        }
                    } catch (JsonDataException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    public static boolean isInstallTimeValidForVIP() {
        long installTime = AppState.getInstance(sPlayerActivity).getInstallTime();
        // True only with a known install time more than 6 hours ago: 6 * 3600 * 1000 = 21,600,000
        // ms.
        return installTime > 0 && System.currentTimeMillis() - installTime > 6 * 3600 * 1000;
    }

    public static int getLoginRewardDiamond() {
        return getLoginRewardDiamond(false);
    }

    public static int getLoginRewardDiamond(boolean trigger) {
        // Without a network connection no reward is offered.
        if (!Utility.isNetworkAvailable(sPlayerActivity)) return 0;
        // default
        boolean enable = false;
        // Defaults are disabled, a 60-second interval and a reward of 5 to 8; a parse error keeps
        // whatever was assigned before it.
        long interval = 60 * 1000;
        int minReward = 5;
        int maxReward = 8;
        RemoteData response = new ParamsRequest(sPlayerActivity).fetch("");
        if (response != null) {
            try {
                JsonData jsonObject = new JsonData(response.getContent()).getObject("config");
                JsonData rewardConfig = jsonObject.getObject("login_reward");
                enable = rewardConfig.getIntValue("enable") == 1;
                // The config interval is in seconds, so 120 becomes 120,000 ms.
                interval = rewardConfig.getIntValue("interval") * 1000;
                minReward = rewardConfig.getIntValue("min_reward");
                maxReward = rewardConfig.getIntValue("max_reward");
            } catch (JsonDataException e) {
                e.printStackTrace();
            }
        }
        long installTime = AppState.getInstance(sPlayerActivity).getInstallTime();
        // Eligible when enabled and either the install is older than 2 hours (7,200,000 ms) or the
        // install time is unknown.
        if (enable && (System.currentTimeMillis() - installTime > 2 * 3600 * 1000 || (installTime <= 0))) {
            long last = PrefsHelper.getLong(sPlayerActivity, "last_login_reward");
            if (System.currentTimeMillis() - last > interval) {
                // Gives a value from min to max inclusive, e.g. 5 and 8 give 5 + nextInt(4), which
                // is 5 to 8; max below min makes nextInt throw IllegalArgumentException.
                return minReward + new Random().nextInt(maxReward - minReward + 1);
            }
        }
        return 0;
    }

    public static String getLaunchURLString() {
        if (sPlayerActivity == null) {
            return null;
        }
        Intent intent = sPlayerActivity.getIntent();
        // Only launch data whose scheme starts with "fastone" is returned; anything else gives
        // null.
        if (intent.getData() != null && intent.getData().getScheme().startsWith("fastone")) {
            return intent.getData().toString();
        }
        return null;
    }

    public static Intent createIntentFromNtf(Context context, int notifyId, int level) {
        // The level argument is stored under the game-mode key that handleIntent reads back.
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        intent.putExtra(EXTRA_FROM_NTF, true);
        intent.putExtra(EXTRA_NOTIFICATION_CATEGORY, notifyId);
        intent.putExtra(EXTRA_FROM_GAME_MODE, level);
        return intent;
    }

    public static String getAndroidUuid() {
        String uuid = DeviceInfo.getUuid(sPlayerActivity);
        // A missing or empty id is returned as the literal text "null".
        return TextUtils.isEmpty(uuid) ? "null" : uuid;
    }

}
