/*
 * Turns events and errors into JSON bodies {"event": name} or {"error": message} and posts each
 * one to sdk/event. A single-thread executor sends them one at a time, in the order they were
 * dispatched.
 */
package dispatch;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.SdkInitializer;
import events.ErrorEvent;
import events.Event;
import json.JsonData;
import network.RequestFactory;

/** Sends the tracker's events and errors to the server, in order, off the calling thread. */
public class Dispatcher {
    private static final Dispatcher sInstance = new Dispatcher();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static Dispatcher getInstance() {
        return sInstance;
    }

    private void send(final JsonData data) {
        final Context context = SdkInitializer.getContext();
        // Without an SDK context the event is dropped, not kept for later.
        if (context == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                RequestFactory.post(context, "sdk/event", data);
            }
        });
    }

    public void dispatchEvent(Event event) {
        send(new JsonData().put("event", event.name));
    }

    public void dispatchError(ErrorEvent error) {
        send(new JsonData().put("error", error.message));
    }
}
