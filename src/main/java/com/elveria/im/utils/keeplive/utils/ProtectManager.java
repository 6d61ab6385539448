/*
 * Turns a group of keep-alive mechanisms on and off as a single switch. The pieces are a
 * screen-state listener, a music service below Android O, a keep-alive service, an account with
 * auto-sync, and a scheduled job. getInstance must run first, because both start and stop use the
 * static context it stores. The protectTaskOn flag is mirrored into ConstantUrl.protectTaskOn, so
 * repeated start calls do nothing until stop clears it.
 */
package com.elveria.im.utils.keeplive.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elveria.im.constant.ConstantUrl;
import com.elveria.im.utils.keeplive.account.AccountHelper;
import com.elveria.im.utils.keeplive.service.KeepLiveService;
import com.elveria.im.utils.keeplive.service.MyJobService;
import com.elveria.im.utils.keeplive.service.PlayerMusicService;

public class ProtectManager {

    /**
     * Set only by the first getInstance call, and every later call keeps that first context.
     */
    private static Context context;
    private static ProtectManager mProtectManager;
    private boolean protectTaskOn = false;
    private ScreenManager mScreenManager;
    private JobSchedulerManager mJobManager;

    /**
     * Lazy singleton with no synchronization, so any Context passed after the first call is
     * ignored.
     */
    public static ProtectManager getInstance(Context ctx) {
        if (mProtectManager == null) {
            context = ctx;
            mProtectManager = new ProtectManager();
        }
        return mProtectManager;
    }


    public void startProtectTask() {
        // The guard keeps a second start from registering the listener again or restarting the
        // services.
        if (!protectTaskOn) {
            protectTaskOn = true;
            ConstantUrl.protectTaskOn = true;
            ScreenReceiverUtil screenReceiverUtil = ScreenReceiverUtil.getInstance(context);
            mScreenManager = ScreenManager.getScreenManagerInstance(context);
            // mScreenManager is assigned on the line before, so the listener callbacks find it set
            // once registration is done.
            screenReceiverUtil.setScreenReceiverListener(mScreenListener);
            // Below API 26 the music service is started; from API 26 on this step is skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent musicIntent = new Intent(context, PlayerMusicService.class);
                context.startService(musicIntent);
            }
            Intent keepIntent = new Intent(context, KeepLiveService.class);
            // From API 26 on, a service started in the background must use startForegroundService
            // and then call startForeground soon after, or the system stops the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(keepIntent);
            } else {
                context.startService(keepIntent);
            }
            AccountHelper.addAccount(context);
            AccountHelper.autoSync();

            MyJobService.startJob(context);
        }
    }


    public void stopProtectTask() {
        // Stop has no guard, so it runs the full teardown even when start was never called.
        ConstantUrl.protectTaskOn = false;
        ScreenReceiverUtil screenReceiverUtil = ScreenReceiverUtil.getInstance(context);
        screenReceiverUtil.stopScreenReceiverListener();

        JobSchedulerManager jobSchedulerManager = JobSchedulerManager.getJobSchedulerInstance(context);
        jobSchedulerManager.stopJobScheduler();
        if (mJobManager != null) {
            mJobManager.stopJobScheduler();
        }
        Intent intent = new Intent(context, PlayerMusicService.class);
        // Failures are caught and printed, so a failing stop still lets the keep-alive service
        // stop and the flag reset.
        try {
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent keepintent = new Intent(context, KeepLiveService.class);
        try {
            context.stopService(keepintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        protectTaskOn = false;
    }


    private ScreenReceiverUtil.SreenStateListener mScreenListener = new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            mScreenManager.finishActivity();
        }

        // When the screen turns off an activity is started, and onSreenOn finishes it again.
        @Override
        public void onSreenOff() {
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {

        }
    };

}
