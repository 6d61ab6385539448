/*
 * Schedules itself through JobScheduler under fixed job ID 10. Each time the job starts or is
 * stopped, it opens MainActivity in a new task if SystemUtils.isAPPALive reports that the package
 * is not alive. On Android N and later the job is one-shot with a 3-second minimum delay, so
 * onStartJob schedules the next run itself. Earlier versions use a periodic job instead.
 * setPersisted keeps the job scheduled across device reboots.
 */
package com.elveria.im.utils.keeplive.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.utils.keeplive.utils.SystemUtils;

@SuppressLint("NewApi")
public class MyJobService extends JobService {

	@Override
	public boolean onStartJob(final JobParameters params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Scheduling again under the same job ID replaces any pending job instead of adding
			// another one.
			startJob(this);
		}
		boolean isLive = SystemUtils.isAPPALive(getApplicationContext(), "com.elveria.im");
		if (!isLive) {
			Intent starter = new Intent(getApplicationContext(),MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
			starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
		// Returning false tells the system the work finished here, so no jobFinished call is
		// needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		boolean isLive = SystemUtils.isAPPALive(getApplicationContext(), "com.elveria.im");
		if (!isLive) {
			Intent starter = new Intent(getApplicationContext(),MainActivity.class);
			starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
		// Returning false asks the system not to reschedule the stopped job.
		return false;
	}

	private static final String TAG = "MyJobService";

	/**
	 * 启动任务    且当手机重启时，任务重新执行
	 */
	public static void startJob(Context context) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			JobInfo info = new JobInfo.Builder(10, new ComponentName(context.getPackageName(), MyJobService.class.getName()))
					.setPersisted(true)
					.setMinimumLatency(3 * 1000)
					.build();
			scheduler.schedule(info);
		} else {
			JobInfo info = new JobInfo.Builder(10, new ComponentName(context.getPackageName(), MyJobService.class.getName()))
					.setPersisted(true)
					.setPeriodic(1 * 1000)
					.build();
			scheduler.schedule(info);
		}
	}
}
