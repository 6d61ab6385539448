/*
 * Keeps a service in the foreground behind a persistent, low-importance notification and asks the
 * system to restart it when it is killed. onCreate reads the saved login nickname and portrait
 * from the "config" preferences. It then creates the notification channel on Android O and later
 * and calls startForeground with NOTICE_ID. onStartCommand returns START_STICKY so the system
 * recreates the service after a kill. onDestroy cancels the same ID and, while
 * ConstantUrl.protectTaskOn is set, starts the service again.
 */
package com.elveria.im.utils.keeplive.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.elveria.im.R;
import com.elveria.im.constant.ConstantUrl;
import com.elveria.im.ui.activity.MainActivity;

/**
 * 提升优先级的常驻后台通知栏
 */

public class KeepLiveService extends Service {
    private static final String TAG = "KeepLiveService";
    /**
     * Shared by startForeground in onCreate and cancel in onDestroy; both must use the same value
     * so that destroy removes the notification this service showed.
     */
    public static final int NOTICE_ID = 100;
    public static final int NOTIFICATION_ID = 0x11;
    /**
     * Assigned only when the portrait loads on Android M or later; otherwise it stays null.
     */
    private Icon mWithBitmap;
    private static String message = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both reads default to an empty string; an empty nickname makes the notification title
        // fall back to the app name below.
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        String loginname = preferences.getString("loginnickname", "");
        //发送至通知栏显示的头像
        String loginPortrait = preferences.getString("loginPortrait", "");

        Bitmap mLargeIcon = null;
        // Glide's get() blocks until the bitmap is ready or fails; any exception lands in the
        // empty catch, so the notification is still built without the portrait.
        try {
            mLargeIcon = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(loginPortrait)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (mLargeIcon != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mWithBitmap = Icon.createWithBitmap(mLargeIcon);
                }
            }
        } catch (Exception e) {
            //头像加载失败时忽略
        }


        // One string serves as both channel ID and visible channel name, and the builder below
        // must pass the same ID to be posted on this channel on Android O and later.
        String CHANNEL_ONE_ID = "守护进程";
        String CHANNEL_ONE_NAME = "守护进程";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //传递id，名字
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            //关闭呼吸灯
            notificationChannel.enableLights(false);
            //设置该频道不显示桌面图标
            notificationChannel.setShowBadge(false);
            //为通知设置响铃，振动，为空，说明震动等不响铃的通知
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{});
            notificationChannel.setSound(null, null);
            // VISIBILITY_SECRET hides this notification on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every onCreate; creating a channel whose ID already exists reuses that
            // channel rather than adding a second one.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent messageIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification opens MainActivity through this PendingIntent, built with
        // request code 0 and no flags.
        PendingIntent ServicePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                //点击自动删除通知消息
                .setAutoCancel(true)
                //服务类别
                .setCategory(Notification.CATEGORY_SERVICE)
                //一直显示的常驻通知
                .setOngoing(true)
                .setContentIntent(ServicePendingIntent)
                .setContentText(getResources().getString(R.string.app_name) + "正在后台运行")
                .setContentTitle(loginname.isEmpty() ?
                        getResources().getString(R.string.app_name) :
                        loginname)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR is added after build so a clear-all action leaves the notification in
        // place.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        try {
            // An exception here is only printed, and the service carries on without foreground
            // status.
            startForeground(NOTICE_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * START_STICKY makes the system recreate the service after killing it and call this method
     * again, possibly with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //被系统杀死后自动重启
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Below API 18 the cancel call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager mManager = (NotificationManager) getSystemService
                    (Context.NOTIFICATION_SERVICE);
            mManager.cancel(NOTICE_ID);
        }
        Log.e(TAG, "KeepLiveService---->onDestroy，前台service被杀死");
        //重启自己
        if (ConstantUrl.protectTaskOn) {
            Log.e(TAG, "重启自己");
            Intent intent = new Intent(getApplicationContext(), KeepLiveService.class);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
