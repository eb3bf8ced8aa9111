package com.fenvidor.puzzle.game.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

/**
 * Starts the app as Android would: the stand-in game server, then UnityPlayerActivity (created,
 * started, resumed; MyApplication comes first), its background work given time to finish. Prints
 * what the app sent to Unity, the notifications it posted and what reached the server.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().get();
        idle(5000);
        System.out.println("== App started: " + activity.getClass().getSimpleName() + " resumed, running=" + UnityPlayerActivity.mIsRunning);
        System.out.println("== Sent to Unity (object|method|argument):");
        for (String message : unityMessages()) {
            System.out.println("  " + message);
        }
        System.out.println("== Notifications posted:");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  " + notification);
        }
        System.out.println("== Received by the game server (" + System.getProperty("server.host") + "):");
        for (String path : new String[]{"tag/query", "Y29udC9sZXZjb250", "Y29uZmlnL2dpcHM=", "stat/event", "log/login",
                "sdk/config", "sdk/install", "sdk/locale", "sdk/attribution"}) {
            System.out.println("  " + path + ": " + GameServer.start().received(path));
        }
    }
}
