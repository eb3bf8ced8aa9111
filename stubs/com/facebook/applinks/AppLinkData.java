/*
 * Stand-in for Facebook's app links: the deferred link of this install, which only a test's own
 * call sets (none otherwise).
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static Uri sDeferredLink;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void setDeferredLinkForTest(Uri link) {
        sDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        final Uri link = sDeferredLink;
        new Thread(() -> handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link))).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
