/*
 * Collects analytics events from its EventRecorder. Events that are not realtime accumulate in a
 * queue. Once start() has been called, reaching batchSize posts the whole queue as one request and
 * empties it. Realtime events bypass the queue and are posted alone. Every post runs on one
 * background thread, carries the current user groups, goes to "stat/event" with the app id, and
 * reports its event count to the Listener.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonData;
import network.BodyEncoder;
import network.RequestFactory;
import network.ServerConfig;
import http.RequestBuilder;

/**
 * The app's own analytics: events queue and, once started, are posted to the server in batches
 * of batchSize; real-time events are posted at once.
 */
public class SelfAnalytics {
    public interface Listener {
        void onSent(int count);
    }

    private final Context context;
    private final String appId;
    private final int batchSize;
    private final Listener listener;
    private final EventRecorder recorder = new EventRecorder(this);
    private final List<JSONObject> queue = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Until start() is called, events only queue, however many arrive.
     */
    private boolean started;
    private boolean logEnabled;
    private JSONArray userGroups;

    private SelfAnalytics(Context context, String appId, int batchSize, Listener listener) {
        // Keeps the application context rather than the caller's.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.batchSize = batchSize;
        this.listener = listener;
    }

    public static SelfAnalytics create(Context context, String appId, int batchSize, Listener listener) {
        return new SelfAnalytics(context, appId, batchSize, listener);
    }

    public EventRecorder getRecorder() {
        return recorder;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public synchronized void setUserGroups(JSONArray groups) {
        userGroups = groups;
    }

    public synchronized void start() {
        started = true;
        // Events queued before start() are flushed here once they reach batchSize; a smaller queue
        // waits for later adds.
        if (queue.size() >= batchSize) {
            flush();
        }
    }

    synchronized void add(JSONObject event, boolean realtime) {
        if (logEnabled) {
            Log.d("SelfAnalytics", event.toString());
        }
        if (realtime) {
            List<JSONObject> one = new ArrayList<>();
            one.add(event);
            post(one);
            return;
        }
        queue.add(event);
        // With batchSize 20, the twentieth queued event after start() triggers a post of all 20.
        if (started && queue.size() >= batchSize) {
            flush();
        }
    }

    /**
     * Copies the queue before clearing it, because the post runs later on the sender thread.
     */
    private void flush() {
        post(new ArrayList<>(queue));
        queue.clear();
    }

    private void post(final List<JSONObject> events) {
        // The groups are read now, while the caller holds the lock, and an empty array is sent
        // when none are set.
        final JsonData data = new JsonData().put("events", new JSONArray(events)).put("groups", userGroups == null ? new JSONArray() : userGroups);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                RequestBuilder builder = RequestFactory.create(context, ServerConfig.getHost(), ServerConfig.HostType.BASE_IF);
                builder.setEncoder(new BodyEncoder());
                builder.url("stat/event").addParam("appId", appId).jsonParam("data", data).post();
                if (listener != null) {
                    // Runs on the sender thread after the request, with the number of events in
                    // this post.
                    listener.onSent(events.size());
                }
            }
        });
    }
}
