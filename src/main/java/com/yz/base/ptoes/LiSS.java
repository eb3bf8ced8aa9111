/*
 * Turns an action string into an Action, finds the receivers registered for it in the
 * ReceiverRegistry singleton, and posts each receiver's handler to the main looper. The
 * IntentService path reads the string from the "extra_action" extra. notifyListeners can also be
 * called from any thread, because delivery always goes through the main-thread Handler.
 */
package com.yz.base.ptoes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import actions.Action;
import actions.ActionHandler;
import actions.Receiver;
import actions.ReceiverRegistry;

public class LiSS extends IntentService {
    public LiSS() {
        super(LiSS.class.getName());
    }

    public static void notifyListeners(Context context, String actionText) {
        final Action action = new Action(actionText);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ReceiverRegistry registry = ReceiverRegistry.getInstance(context.getApplicationContext());
        // A null list means no receivers. Receivers without a handler are skipped.
        List<Receiver> receivers = registry.findReceivers(action);
        if (receivers != null) {
            for (final Receiver r : receivers) {
                final ActionHandler h = r.getHandler();
                if (h == null) continue;
                // Each handler is queued separately, so handlers later run one by one on the main
                // thread, in list order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        h.handle(r, action);
                    }
                });
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // A missing extra gives a null actionText, which is still wrapped in a new Action.
        String actionText = intent.getStringExtra("extra_action");
        notifyListeners(this, actionText);
    }
}
