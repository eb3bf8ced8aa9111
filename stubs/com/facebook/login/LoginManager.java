/*
 * Stand-in for Facebook Login: signing in answers cancel unless a caller registered a test user
 * (registerTestUser; a null id removes it); then that user is signed in with a token valid for an
 * hour. Answers arrive on the main looper.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static String sTestUserId;
    private static String sTestUserName;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public static synchronized void registerTestUser(String userId, String name) {
        sTestUserId = userId;
        sTestUserName = name;
    }

    /** The name of a registered test user, or null. */
    public static synchronized String testUserName(String userId) {
        return userId != null && userId.equals(sTestUserId) ? sTestUserName : null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String userId;
        synchronized (LoginManager.class) {
            userId = sTestUserId;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                target.onCancel();
            } else {
                AccessToken token = new AccessToken(userId, System.currentTimeMillis() + 3600 * 1000);
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
