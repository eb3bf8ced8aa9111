/*
 * Receives broadcasts and routes them by action. The "com.yz.acton.st.rf" action stores or clears
 * two string extras in the default shared preferences, then forces a sync and a config refresh.
 * Any other non-empty action goes to an ActionDispatcher built on the application context.
 */
package com.yz.base.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.yz.base.ptoes.MgBSS;

import actions.ActionDispatcher;

import config.ConfigManager;

public class CuEBR extends BroadcastReceiver {
    private void storeConfig(Context context, Intent intent) {
        String stg = intent.getStringExtra("stg");
        String str = intent.getStringExtra("str");
        boolean ststp = intent.getBooleanExtra("ststp", false);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // When ststp is true, both keys are removed and the incoming stg and str are ignored.
        // Otherwise a null extra removes its key, since putString with null acts as a removal.
        if (ststp) {
            editor.remove("stg");
            editor.remove("str");
        } else {
            editor.putString("stg", stg);
            editor.putString("str", str);
        }
        editor.apply();

        // Runs after apply, which updates the in-memory preferences immediately, so the forced
        // sync sees the new values.
        MgBSS.runSync(context, true);
        ConfigManager.refresh(true);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Null intents and empty actions are dropped.
        if (intent == null) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        if (action.equals("com.yz.acton.st.rf")) {
            storeConfig(context, intent);
        } else {
            new ActionDispatcher(context.getApplicationContext()).dispatch(action);
        }
    }
}
