/*
 * Process-wide singleton holding the application context, used to cancel the JobScheduler job with
 * id 10.
 */
package com.elveria.im.utils.keeplive.utils;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

/**
 * 取消 MyJobService 安排的任务（id 10）
 */
public class JobSchedulerManager {

    private static final int JOB_ID = 10;
    private static JobSchedulerManager instance;
    private final Context context;

    private JobSchedulerManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (instance == null) {
            instance = new JobSchedulerManager(context);
        }
        return instance;
    }

    public void stopJobScheduler() {
        // JobScheduler exists from Lollipop on, so earlier versions do nothing here. Cancelling an
        // id that has no pending job has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(JOB_ID);
        }
    }
}
