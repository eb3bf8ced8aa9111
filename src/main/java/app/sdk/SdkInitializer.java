/*
 * Runs the app's one-time startup of tracking, background services and ads around a shared
 * singleton. getInstance starts AppConfig and, once config is ready, resends a stored install
 * referrer that was never marked sent. init then stores the EventTracker and runs initializeSdk.
 * That step starts services, logs the locale, optionally starts StartupTasks, fetches deferred
 * deep links, reports referrer and attribution, and initialises Google Mobile Ads. Many steps run
 * on fresh threads or executors, so the order in which they finish is not fixed.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.facebook.applinks.AppLinkData;
import com.yz.base.ptoes.MgBSS;
import com.yz.base.ptoes.MgBSSJbS;
import com.yz.base.ptoes.NaLs;
import com.yz.base.ptoes.NaLsJbS;

import java.util.Locale;
import java.util.concurrent.Executors;

import install.InstallReporter;
import referrer.ReferrerFetcher;
import referrer.ReferrerHelper;
import referrer.ReferrerListener;
import deeplink.DeepLinkHandler;
import deeplink.DelayedTracker;
import config.AppConfig;
import config.AppPrefs;
import core.ConfigStore;
import locale.LocaleLogger;
import bootstrap.Bootstrap;
import tasks.CallbackAdapter;
import attribution.AttributionWorker;

public class SdkInitializer {
    private boolean initialized = false;
    private boolean ready = false;
    private EventTracker tracker;
    /**
     * Set once by getInstance and read by getContext and by the Mobile Ads thread; it holds the
     * application context.
     */
    public static SdkInitializer instance;
    private Context context;

    public SdkInitializer(Context context){
        this.context = context;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static Context getContext() {
        if (instance == null) {
            return null;
        }
        return instance.context;
    }
    public static SdkInitializer getInstance(final Context context) {
        if (instance == null) {
            // The completion callback captures the caller's context, not the application context
            // kept by the instance.
            AppConfig.init(context.getApplicationContext(), new AppConfig.InitCallback() {
                public void onComplete() {
                    if (!TextUtils.isEmpty(AppConfig.getToken(context))) {
                        SharedPreferences referrerPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // A stored referrer is resent only when a token exists, the sent flag is
                        // still false and INSTALL_REFERRER holds a non-empty string.
                        if (!referrerPrefs.getBoolean("INSTALL_REFERRER_SEND", false)) {
                            String installReferrerData = referrerPrefs.getString("INSTALL_REFERRER", null);
                            if (!TextUtils.isEmpty(installReferrerData)) {
                                ReferrerHelper.sendStoredReferrer(context, installReferrerData, ConfigStore.appKey, referrerPrefs);

                            }
                        }
                    }
                }
            });

            instance = new SdkInitializer(context.getApplicationContext());

        }
        return instance;
    }

    public EventTracker.Callback getAdCallback() {
        // Only initScheduler sets the listener, so this stays null unless StartupTasks.enabled was
        // true when init ran.
        if (this.tracker != null) {
            return this.tracker.listener;
        }
        return null;
    }

    public static void fetchAttribution(Context context) {
        // Each call creates a new cached pool; the report is skipped when ConfigStore has no base
        // URL.
        Executors.newCachedThreadPool().execute(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(ConfigStore.getBaseUrl())) {
                    new InstallReporter(context).send();
                }
            }
        });
    }

    private static void syncDeviceData(Context context) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            public void run() {
                AttributionWorker.sync(context);
            }
        });
    }

    private void saveVersion(boolean sessionFlag) {
        AppPrefs appPrefs = AppPrefs.getInstance(this.context);
        if (!appPrefs.isVersionSaved()) {
            int versionCode = AppConfig.getVersionCode(this.context);
            // Written only once; initializeSdk always passes false, so the stored value is the
            // current version code, while a true flag would store 0.
            appPrefs.saveVersion(sessionFlag ? 0 : versionCode);
        }
    }

    private void initializeSdk() {
        saveVersion(false);
        startBackgroundService();

        logLocale();
        // initScheduler calls setListener on the tracker, so when this flag is true, init must be
        // given a non-null tracker.
        if (StartupTasks.enabled) {
            initScheduler();
            startAnalyticsService();
        }

        initThirdParty();
        reportInstallReferrer();
        Bootstrap.start(this.context);
        fetchAttribution(this.context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the static getContext rather than this.context, so it relies on the
                // instance having been set by getInstance.
                MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        Log.i("zf_bug","admob ad initialize onInitializationComplete:"+status.toString());
                    }
                });
            }
        }).start();
    }

    private void initDeepLinks() {
        AppLinkData.fetchDeferredAppLinkData(this.context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                DeepLinkHandler.handle(context, appLinkData);
            }
        });
        // Waits 15 seconds off the calling thread before the delayed track; an interrupt only ends
        // the wait early.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(15000);
                } catch (Exception e) {
                }
                DelayedTracker.track(context, 1);
            }
        }).start();
    }

    private void startAnalyticsService() {
        // From API 26 the service is scheduled as a job; older versions start it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NaLsJbS.schedule(this.context);
        } else {
            this.context.startService(new Intent(this.context, NaLs.class));
        }
    }

    private void reportInstallReferrer() {
        SharedPreferences referrerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Skipped once INSTALL_REFERRER_SEND is true; the app key is read when the referrer
        // arrives, not when the fetch starts.
        if (!referrerPrefs.getBoolean("INSTALL_REFERRER_SEND", false)) {
            new ReferrerFetcher(this.context, new ReferrerListener() {
                public void onReferrerReceived(String refData, long clickTime, long installTime) {
                    ReferrerHelper.sendReferrer(context, refData, ConfigStore.appKey, clickTime, installTime);
                }
            }).start();
        }
    }

    private void startBackgroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MgBSSJbS.schedule(this.context);
        } else {
            this.context.startService(new Intent(this.context, MgBSS.class));
        }
    }

    /**
     * Called after getInstance; the tracker is kept for getAdCallback and initScheduler.
     */
    public void init(EventTracker tracker) {
        this.tracker = tracker;
        initializeSdk();
    }

    public void logLocale() {
        // Any failure while reading the version or logging is printed and swallowed, so startup
        // continues.
        try {
            int version = AppConfig.getVersionCode(this.context);
            LocaleLogger.log(this.context, String.valueOf(version), Locale.getDefault().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initScheduler() {
        this.tracker.setListener(new CallbackAdapter(this.context));
        StartupTasks.getInstance().startTracking(this.context);
    }

    public void initThirdParty() {
        initDeepLinks();
        syncDeviceData(this.context);
    }
}
