/*
 * Schedules a one-off job that starts the NaLs service when it runs and then reports itself
 * finished.
 */
package com.yz.base.ptoes;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** Runs NaLs as a job (API 26 and later). */
public class NaLsJbS extends JobService {
    public static void schedule(Context context) {
        // The fixed job id 9002 means scheduling again replaces a pending job instead of adding a
        // second one; MgBSSJbS uses 9001.
        JobInfo.Builder builder = new JobInfo.Builder(9002, new ComponentName(context, NaLsJbS.class));
        // The override deadline makes the job run within 60 s even when no other condition is met.
        builder.setOverrideDeadline(60 * 1000);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, NaLs.class));
        // Returning false tells the scheduler the job is done, because the started service does
        // the work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
