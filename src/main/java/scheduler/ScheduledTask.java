package scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvidor.puzzle.game.connect.config.RemoteConfigHelper;

import app.services.PrefsHelper;
import de.greenrobot.event.EventBus;
import events.NotificationEvent;
import events.UnfinishedGameEvent;

/**
 * A recurring check of the notification schedule, run on the main looper: when it falls due it
 * posts its event; the handler's markShown or markSkipped records the outcome and sets the next
 * check. Its timings are read from the remote config when they are needed.
 */
public class ScheduledTask {
    private static Handler sHandler;
    private final Context context;
    private final boolean unfinished;

    private ScheduledTask(Context context, boolean unfinished) {
        this.context = context;
        this.unfinished = unfinished;
    }

    /** Starts the notification check and the unfinished-game check. */
    public static void startSchedule(Context context) {
        sHandler = new Handler(Looper.getMainLooper());
        new ScheduledTask(context.getApplicationContext(), false).scheduleNext();
        new ScheduledTask(context.getApplicationContext(), true).scheduleNext();
    }

    private void scheduleNext() {
        int minutes = unfinished ? RemoteConfigHelper.getValueByKey("unfinished_check_minutes", 180)
                : RemoteConfigHelper.getValueByKey("ntf_check_minutes", 60);
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(unfinished ? new UnfinishedGameEvent(ScheduledTask.this) : new NotificationEvent(ScheduledTask.this));
            }
        }, minutes * 60L * 1000);
    }

    /** First hour of the quiet hours. */
    public int getQuietStart() {
        return RemoteConfigHelper.getValueByKey("ntf_quiet_start", 0);
    }

    /** The hour the quiet hours end. */
    public int getQuietEnd() {
        return RemoteConfigHelper.getValueByKey("ntf_quiet_end", 7);
    }

    /** The level below which the early cooldown applies. */
    public int getGroup() {
        return RemoteConfigHelper.getValueByKey("ntf_group", 30);
    }

    /** The early cooldown, in hours. */
    public int getDelay() {
        return RemoteConfigHelper.getValueByKey("ntf_delay", 6);
    }

    /** The later cooldown, in hours. */
    public int getLimit() {
        return RemoteConfigHelper.getValueByKey("ntf_limit", 12);
    }

    private void record(String outcome) {
        PrefsHelper.putLong(context, (unfinished ? "unfinished_" : "ntf_") + outcome, System.currentTimeMillis());
        scheduleNext();
    }

    public void markShown() {
        record("shown");
    }

    public void markSkipped() {
        record("skipped");
    }
}
