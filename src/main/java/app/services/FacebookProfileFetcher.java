/*
 * Asks the Graph API for the current user with the given token; the callback reports whether an id
 * came back.
 */
package app.services;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/** Reads the signed-in Facebook user and keeps its id as "fb_user_id". */
public class FacebookProfileFetcher {
    public interface ProfileCallback {
        void onResult(boolean success);
    }

    public static void fetchProfile(final Context context, AccessToken token, final ProfileCallback callback) {
        // Without a token, the callback reports false at once, on the calling thread.
        if (token == null) {
            callback.onResult(false);
            return;
        }
        GraphRequest.newMeRequest(token, (object, response) -> {
            // A missing response object or an empty id leaves the stored id unchanged and reports
            // false.
            String id = object == null ? "" : object.optString("id");
            if (!id.isEmpty()) {
                PrefsHelper.putString(context, "fb_user_id", id);
            }
            callback.onResult(!id.isEmpty());
        }).executeAsync();
    }
}
