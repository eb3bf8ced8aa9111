package referrer;

import android.content.Context;
import android.preference.PreferenceManager;

public class ReferrerHelper {
    /** The stored install referrer, or null. */
    public static String getReferrer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("INSTALL_REFERRER", null);
    }
}
