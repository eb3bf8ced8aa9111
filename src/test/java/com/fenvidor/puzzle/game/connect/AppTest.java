package com.fenvidor.puzzle.game.connect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;
import gameserver.GameServer;

/**
 * Base of the app's tests: the stand-in game server runs before the app starts, and helpers wait
 * for background work and read what the app sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The app of a finished test leaves the event bus, as its process would end. */
    @After
    public void leaveTheBus() {
        for (Object subscriber : new Object[]{MyApplication.instance, UnityPlayerActivity.sPlayerActivity}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it held. */
    public static boolean settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the server has had no new request on this path for half a second (10 s at most). */
    public static void quiet(String path) {
        GameServer server = GameServer.start();
        long[] seen = {-1, 0};
        settle(() -> {
            long n = server.received(path).size();
            if (n != seen[0]) {
                seen[0] = n;
                seen[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - seen[1] >= 500;
        });
    }

    /** Whether this message reaches Unity (waiting for it). */
    public static boolean sent(String message) {
        return settle(() -> unityMessages().contains(message));
    }

    /** Messages sent to Unity as "object|method|argument". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Every event posted on the bus while it is registered. */
    public static class Catcher {
        private final List<Object> events = new ArrayList<>();

        public synchronized void onEvent(Object event) {
            events.add(event);
        }

        public synchronized int count(Class<?> type) {
            int n = 0;
            for (Object event : events) {
                n += type.isInstance(event) ? 1 : 0;
            }
            return n;
        }
    }
}
