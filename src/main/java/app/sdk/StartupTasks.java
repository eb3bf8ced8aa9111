/*
 * Lazily created singleton that queues configured tasks, records a first install time and reports
 * startup. startTracking adds the config's tasks to TaskQueue, then sets InstallStore's install
 * time if it is still 0. scheduleStartup brackets a report between StartEvent and EndEvent on the
 * event bus, on a background thread. The static enabled flag gates reporting here and the startup
 * branch in SdkInitializer.
 */
package app.sdk;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Executors;

import config.AppPrefs;
import model.Report;
import core.Request;
import tasks.BaseTask;
import tasks.InstallStore;
import tasks.Task;
import tasks.TaskConfig;
import tasks.TaskQueue;
import busevents.EndEvent;
import busevents.StartEvent;
import report.ReportRequest;
import de.greenrobot.event.EventBus;

public class StartupTasks extends BaseTask {
    public static boolean enabled = false;
    public static StartupTasks instance = null;

    /**
     * Does nothing without a config; queueSimple picks enqueue, otherwise execute is used.
     */
    private void sendReport(final Context context, final boolean queueSimple, final String adId) {
        if (getConfig() != null) {
            Request<Report> request = new ReportRequest(context, adId);
            if (queueSimple) {
                request.enqueue();
            } else {
                request.execute();
            }
        }
    }

    public void dispatchRequests(Context context) {
        TaskQueue queue = TaskQueue.getInstance(context);
        TaskConfig config = getConfig();
        if (config == null) {
            return;
        }
        List<Task> tasks = config.getTasks();
        // A null or empty task list adds nothing.
        if (tasks != null && tasks.size() > 0) {
            queue.addAll(tasks);
        }
    }

    public void scheduleStartup(final Context context, final boolean queueSimple) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new StartEvent());
                // give the stored id time to arrive before reporting
                if (!queueSimple && TextUtils.isEmpty(AppPrefs.getInstance(context).getUserId())) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // enabled is read after any wait, so a change made during the sleep still takes
                // effect. Example: with queueSimple false and no user id, about 10 s pass before
                // the report and 12 s before EndEvent.
                if (StartupTasks.enabled) {
                    sendReport(context, queueSimple, "");
                }
                try {
                    // This pause runs even when no report is sent, so EndEvent follows StartEvent
                    // by at least 2 seconds.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EndEvent());
            }
        });
    }

    public void startTracking(Context context) {
        dispatchRequests(context);
        InstallStore installStore = InstallStore.getInstance(context);
        // The install time is set only while still 0: a positive INSTALL_TIME preference is used,
        // otherwise the current time, so a stored 0 or negative value yields now.
        if (installStore.getInstallTime() == 0) {
            long installTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("INSTALL_TIME", 0);
            if (installTime <= 0) {
                installStore.setInstallTime(System.currentTimeMillis());
            } else {
                installStore.setInstallTime(installTime);
            }
        }
    }

    public static StartupTasks getInstance() {
        if (instance == null) {
            instance = new StartupTasks();
        }
        return instance;
    }

    private StartupTasks() {
    }
}
