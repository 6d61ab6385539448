/*
 * Checks the keep-alive machinery as the account settings switch drives it, and the WeChat
 * callback activity as an outside caller reaches it. Both tests run on the base class's per-test
 * server and booted app. The first test resets the keep-alive helpers' static state and turns the
 * switch on. It then checks the started service, the pending job, the sync account and the
 * screen-off/screen-on pixel page. Finally it turns the switch off and checks that the services
 * stop, the job is gone and screen-off opens nothing.
 */
package com.elveria.im;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.elveria.im.ui.activity.AccountSettingActivity;
import com.elveria.im.utils.keeplive.account.AccountHelper;
import com.elveria.im.utils.keeplive.activity.SinglePixelActivity;
import com.elveria.im.utils.keeplive.service.KeepLiveService;
import com.elveria.im.utils.keeplive.service.MyJobService;
import com.elveria.im.utils.keeplive.service.PlayerMusicService;
import com.elveria.im.utils.keeplive.utils.JobSchedulerManager;
import com.elveria.im.utils.keeplive.utils.ProtectManager;
import com.elveria.im.utils.keeplive.utils.ScreenManager;
import com.elveria.im.utils.keeplive.utils.ScreenReceiverUtil;
import com.elveria.im.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keep-alive, WeChat callback activity. */
public class BackgroundJobsTest extends AppTest {

    @Test
    public void keepAliveStartsAndStopsWithTheSettingSwitch() throws Exception {
        // the keep-alive singletons outlive a test: start from a fresh process state
        for (Class<?> c : new Class<?>[]{ProtectManager.class, ScreenReceiverUtil.class, ScreenManager.class, JobSchedulerManager.class}) {
            // Only static non-final fields are reset, because setting a static final field by
            // reflection throws. A primitive static field here would also make set(null, null)
            // throw.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Protection is stored as off before the settings screen opens, so the first click below
        // is the one that turns it on.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("protecttaskon", false).commit();
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        ShadowApplication shadowApp = shadowOf(app);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // The first click turns protection on. The asserts expect the keep-alive service as the
        // next started service, job id 10 pending for the job service, exactly one account of the
        // helper's type, and automatic sync on for its authority.
        click(settings, R.id.sw_protect);
        assertEquals(KeepLiveService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        JobInfo job = jobs.getPendingJob(10);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        Account[] accounts = AccountManager.get(app).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AccountHelper.AUTHORITY));
        // screen off opens the one-pixel page, screen on closes it
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered through the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pixel = shadowApp.getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), pixel.getComponent().getClassName());
        SinglePixelActivity page = open(SinglePixelActivity.class, pixel);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // The second click turns protection off. Stopped services are drained into a set because
        // more than one stop is recorded and their order is not asserted.
        click(settings, R.id.sw_protect);
        Set<String> stopped = new HashSet<>();
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(KeepLiveService.class.getName()));
        assertTrue(stopped.contains(PlayerMusicService.class.getName()));
        assertNull(jobs.getPendingJob(10));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier getNextStartedActivity call already consumed the pixel intent, so any intent
        // found here would be a new one started after protection went off.
        assertNull(shadowApp.getNextStartedActivity());
    }

    /** WeChat calls the app's wxapi.WXEntryActivity from outside; it hands the call on and closes. */
    @Test
    public void weChatCallbackActivity() {
        // The class name is built from the package name so the lookup goes through the manifest,
        // as a caller from another app would reach it.
        Intent call = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        ActivityInfo info = app.getPackageManager().resolveActivity(call, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), info.name);
        // The activity must be exported, or a call from outside the app could not reach it.
        assertTrue(info.exported);
        assertTrue(open(WXEntryActivity.class, call).isFinishing());
    }
}
