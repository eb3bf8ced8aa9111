package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the app's analytics calls into events for SelfAnalytics. */
public class EventRecorder {
    private final SelfAnalytics analytics;

    EventRecorder(SelfAnalytics analytics) {
        this.analytics = analytics;
    }

    private JSONObject event(String type) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    public void sendBasic(String action) {
        JSONObject event = event("basic");
        try {
            event.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analytics.add(event, false);
    }

    public void sendView(String screenName) {
        JSONObject event = event("view");
        try {
            event.put("screen", screenName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analytics.add(event, false);
    }

    public void sendEvent(String category, String action, String num, boolean realtime) {
        JSONObject event = event("event");
        try {
            event.put("category", category);
            event.put("action", action);
            event.put("num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analytics.add(event, realtime);
    }
}
