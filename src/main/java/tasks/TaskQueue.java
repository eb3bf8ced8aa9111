/*
 * Schedules tasks as one-shot alarms and posts each task to the server when its action fires.
 * addAll stores every task in a process-wide map keyed by action, then sets an RTC alarm that
 * broadcasts the action to HeULR after the task's delay. It registers a receiver for an action
 * only the first time that action is seen. run() looks the action up in the map and posts it to
 * sdk/task on a background thread.
 */
package tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yz.base.ptoer.HeULR;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import actions.Action;
import actions.ActionHandler;
import actions.Receiver;
import actions.ReceiverRegistry;
import json.JsonData;
import network.RequestFactory;

/**
 * Queued tasks: each gets an alarm to HeULR with its action, and a receiver for that action; running
 * a task reports it to the server.
 */
public class TaskQueue {
    /**
     * The map is static so that every instance from getInstance shares one queue, and a later task
     * with the same action replaces the earlier one.
     */
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Context context;

    private TaskQueue(Context context) {
        this.context = context;
    }

    public static TaskQueue getInstance(Context context) {
        return new TaskQueue(context.getApplicationContext());
    }

    public void addAll(List<Task> list) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Task task : list) {
            // put returns the previous task, so known is true when the action was already queued.
            // This keeps each action to a single receiver.
            boolean known = tasks.put(task.action, task) != null;
            Intent intent = new Intent(context, HeULR.class).setAction(task.action);
            // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only by action
            // still give distinct PendingIntents. Each action therefore keeps its own alarm, and
            // adding an action again resets that action's alarm to the new delay.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + task.delay,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (!known) {
                ReceiverRegistry.getInstance(context).register(new Receiver(task.action, new ActionHandler() {
                    @Override
                    public void handle(Receiver receiver, Action action) {
                        run(action.getText());
                    }
                }));
            }
        }
    }

    /** Runs the queued task of this action, off the calling thread; false when none is queued. */
    public boolean run(final String action) {
        // A null action, or one that was never added, returns false without posting anything.
        final Task task = action == null ? null : tasks.get(action);
        if (task == null) {
            return false;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RequestFactory.post(context, "sdk/task", new JsonData().put("action", task.action));
            }
        });
        return true;
    }
}
