/*
 * Stand-in for the Facebook Graph API: the me-request answers with the id and name of the user a
 * valid token belongs to (a test user registered on LoginManager), on a background thread.
 */
package com.facebook;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        new Thread(() -> {
            JSONObject me = null;
            String name = token == null || token.isExpired() ? null : LoginManager.testUserName(token.getUserId());
            if (name != null) {
                try {
                    me = new JSONObject().put("id", token.getUserId()).put("name", name);
                } catch (Exception e) {
                    me = null;
                }
            }
            callback.onCompleted(me, new GraphResponse());
        }).start();
    }
}
