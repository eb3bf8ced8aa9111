/*
 * Schedules a one-off JobScheduler job that runs the shared SyncService.syncAll pass on the job
 * service's own context. All work happens inside onStartJob, so both callbacks return false:
 * nothing is left running, and a stopped job is not rescheduled.
 */
package com.fenvidor.puzzle.game.connect.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {
    public static void scheduleSyncJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, SyncServiceJbS.class);
        // Job id 8888 identifies this job. Scheduling again with the same id replaces the pending
        // one.
        JobInfo.Builder builder = new JobInfo.Builder(8888, serviceComponent);
        builder.setMinimumLatency(1000); // wait at least
        // Taken together, these settings make the job run between one second and one minute after
        // scheduling.
        builder.setOverrideDeadline(60 * 1000); // maximum delay
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        SyncService.syncAll(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
