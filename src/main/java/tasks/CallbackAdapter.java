package tasks;

import android.content.Context;

import app.sdk.EventTracker;

/** The tracker callback: an alarm's action runs its queued task. */
public class CallbackAdapter implements EventTracker.Callback {
    private final Context context;

    public CallbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(String action) {
        TaskQueue.getInstance(context).run(action);
    }
}
