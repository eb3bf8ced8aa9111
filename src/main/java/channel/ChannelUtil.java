/*
 * Reads the distribution channel from the app manifest's meta-data.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    /** The manifest's meta-data "channel", or "google_play" when none is given. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                return info.metaData.getString("channel");
            }
        } catch (Exception e) {
            // A failed package lookup and a missing or null entry both give "google_play", but an
            // empty string in the meta-data is returned as it is.
            return "google_play";
        }
        return "google_play";
    }
}
