/*
 * Builds timestamped JSON events from key/value string pairs and hands them to SelfAnalytics,
 * which queues or posts them.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the app's analytics calls into events for SelfAnalytics. */
public class EventRecorder {
    private final SelfAnalytics analytics;

    EventRecorder(SelfAnalytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Reads the varargs as key, value pairs and drops a trailing key that has no value. For
     * example, three strings yield one pair plus "ts".
     */
    private void record(boolean realtime, String... keysAndValues) {
        JSONObject event = new JSONObject();
        try {
            event.put("ts", System.currentTimeMillis());
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                event.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analytics.add(event, realtime);
    }

    public void sendBasic(String action) {
        record(false, "type", "basic", "action", action);
    }

    public void sendView(String screenName) {
        record(false, "type", "view", "screen", screenName);
    }

    /**
     * Only this method can post at once; basic and view events are always queued.
     */
    public void sendEvent(String category, String action, String num, boolean realtime) {
        record(realtime, "type", "event", "category", category, "action", action, "num", num);
    }
}
