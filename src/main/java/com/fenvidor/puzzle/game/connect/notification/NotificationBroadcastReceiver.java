/*
 * Receives the broadcast fired when a user dismisses a notification, and counts that dismissal as
 * ignored.
 */
package com.fenvidor.puzzle.game.connect.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static PendingIntent getCancelPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id", id);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call replaces the previous pending
        // intent, so only the latest id is delivered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            final int id = intent.getIntExtra("notification_id", -1);
            // -1 is the default for a missing extra, so only a broadcast that carries an id lowers
            // the future notification chance.
            if (id != -1) {
                UserNotificationManager.ignoreNotification();
            }
        }
    }
}
