package referrer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import device.AppState;

/**
 * Reads the install referrer that the app received (stored, or the receiver's backup) on its own
 * thread and hands it on when there is one.
 */
public class ReferrerFetcher {
    private final Context context;
    private final ReferrerListener listener;

    public ReferrerFetcher(Context context, ReferrerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String referrer = prefs.getString("INSTALL_REFERRER", prefs.getString("INSTALL_REFERRER_BACKUP", null));
                if (!TextUtils.isEmpty(referrer)) {
                    listener.onReferrerReceived(referrer, 0, AppState.getInstance(context).getInstallTime());
                }
            }
        }).start();
    }
}
