/*
 * Connects the Unity game to Facebook login and to server-side save data. Every public entry point
 * runs its work on the UI thread of the static UnityPlayerActivity.sPlayerActivity, which must be
 * set before any call. After a successful login the Facebook profile is fetched, and the outcome
 * is reported to the Unity object "SettingDialog(Clone)" as success or cancel. loadData and
 * uploadData read the stored "fb_user_id" and run their network request in an AsyncTask, then hand
 * the result to Unity or to analytics.
 */
package com.fenvidor.puzzle.game.connect.sync;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;
import com.fenvidor.puzzle.game.connect.UnityPlayerActivity;
import com.fenvidor.puzzle.game.connect.analytics.AnalyticsHelper;

import java.util.Arrays;

import app.network.request.UserDataUpdateRequest;
import app.network.request.UserInfoRequest;

import app.services.FacebookProfileFetcher;
import app.services.PrefsHelper;

import android.os.AsyncTask;

public class DataSyncManager {

    public static void facebookLogIn() {
        final UnityPlayerActivity activity = UnityPlayerActivity.sPlayerActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallbackManager callbackManager = activity.getCallbackManager();
                // The callback is registered on the activity's CallbackManager before the login
                // starts, because the login result is delivered through that manager.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("fblogin", "success");
                        // The token is taken from AccessToken.getCurrentAccessToken, not from
                        // loginResult. Unity hears success only after the profile fetch succeeds.
                        handleFacebookToken(AccessToken.getCurrentAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d("fblogin", "cancel");
                        handleFacebookCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("fblogin", "error");
                        // Errors reach Unity the same way as a user cancel.
                        handleFacebookCancel();
                    }
                });

                // Only the public_profile read permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        });
    }

    public static void facebookLogOut() {
        UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Logged in requires both an unexpired token and a non-empty fb_user_id in PrefsHelper. A
     * valid token with no stored id counts as logged out.
     */
    public static boolean isFacebookLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean logged = token != null && !token.isExpired();
        String currUserId = PrefsHelper.getString(UnityPlayerActivity.sPlayerActivity, "fb_user_id");
        return logged && !TextUtils.isEmpty(currUserId);
    }

    public static void loadData() {
        UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is read once on the UI thread and captured by the task.
                final String userId = PrefsHelper.getString(UnityPlayerActivity.sPlayerActivity, "fb_user_id");

                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Runs off the UI thread. The returned string is forwarded unchanged.
                        return new UserInfoRequest(UnityPlayerActivity.sPlayerActivity).request(userId);
                    }

                    @Override
                    protected void onPostExecute(String settings) {
                        super.onPostExecute(settings);
                        // onPostExecute runs on the UI thread and hands the settings string to
                        // ReportLoadDataComplete.
                        UnityPlayer.UnitySendMessage("SettingDialog(Clone)", "ReportLoadDataComplete", settings);
                    }
                };
                task.execute();
            }
        });
    }

    private static void reportFacebookLogInCancel() {
        UnityPlayer.UnitySendMessage("SettingDialog(Clone)", "ReportFacebookLogInCancel", "");
    }

    private static void reportFacebookLogInSuccess() {
        UnityPlayer.UnitySendMessage("SettingDialog(Clone)", "ReportFacebookLogInSuccess", "");
    }

    public static void uploadData(final String data) {
        UnityPlayerActivity.sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in loadData, the id is read here and captured by the background request.
                final String userId = PrefsHelper.getString(UnityPlayerActivity.sPlayerActivity, "fb_user_id");

                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return new UserDataUpdateRequest(UnityPlayerActivity.sPlayerActivity).request(userId, data);
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // A null or false result is logged as "0" and true as "1". The outcome is
                        // not sent to Unity.
                        AnalyticsHelper.sendEvents("sync_data", "upload", success != null && success ? "1" : "0");
                    }
                };
                task.execute();
            }
        });
    }

    /**
     * A token leads to a profile fetch. Cancel and success map straight to Unity messages.
     */
    static void handleFacebookToken(AccessToken token) {
        getFacebookProfile(token);
    }

    static void handleFacebookCancel() {
        reportFacebookLogInCancel();
    }

    static void handleFacebookSuccess() {
        reportFacebookLogInSuccess();
    }

    /**
     * The fetch result decides the final report: true reports success, and false is reported to
     * Unity as a cancel.
     */
    private static void getFacebookProfile(final AccessToken token) {
        FacebookProfileFetcher.fetchProfile(UnityPlayerActivity.sPlayerActivity,
                token,
                new FacebookProfileFetcher.ProfileCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            DataSyncManager.handleFacebookSuccess();
                        } else {
                            DataSyncManager.handleFacebookCancel();
                        }
                    }
                });
    }
}
